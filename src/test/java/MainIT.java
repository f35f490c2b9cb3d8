/*
 * Launches the built MIDlet jar in a windowless MicroEmulator and drives it the way a user would:
 * it selects list items and fires commands through the emulator's display access, then checks each
 * screen against the data files read back from the same jar. Screens change asynchronously, so
 * every step polls the current Displayable with waitFor before it asserts anything. Before each
 * test, start launches the MIDlet again and waits for the main menu, which is recognised by the
 * title "Cheat". The helpers cast the current screen to the type they expect without checking it
 * first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.util.function.BooleanSupplier;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Starts the built jar in MicroEmulator without a window, as a user would, and presses its keys. */
public class MainIT {
    /**
     * Set by the build; the tests and read each reopen this same jar.
     */
    static final String JAR = System.getProperty("midlet.jar");
    /**
     * The order matters: index k here is the index passed to choose(k), and the first four entries
     * match the files DBC, DBF, DBP and DBS.
     */
    static final String[] MENU = {"Коды", "Фишки", "Прохождения", "Статьи", "О приложении", "Благодарности", "Выход"};
    MIDlet midlet;

    @Before
    public void start() throws Exception {
        Thread thread = new Thread(() -> Headless.main(new String[] {JAR}));
        // Daemon, so an emulator that is still running does not keep the JVM alive; join waits at
        // most ten seconds and does not fail if main has not returned.
        thread.setDaemon(true);
        thread.start();
        thread.join(10000);
        // Captured once, so the exit tests can detect that the emulator's current MIDlet has
        // changed.
        midlet = MIDletBridge.getCurrentMIDlet();
        waitFor(() -> screen() instanceof List && "Cheat".equals(screen().getTitle()));
    }

    @Test
    public void startShowsTheMenu() {
        assertArrayEquals(MENU, items());
    }

    @Test
    public void eachCategoryListsItsFileAndShowsAnEntry() throws Exception {
        String[] files = {"DBC", "DBF", "DBP", "DBS"};
        for (int k = 0; k < 4; k++) {
            String[][] entries = read(files[k]);
            // Copied into a local so the lambdas below can capture it.
            String title = MENU[k];
            choose(k);
            waitFor(() -> screen() instanceof List && screen().getTitle().equals(title));
            assertArrayEquals(entries[0], items());
            // Opens index 1, the second entry, so each file needs at least two entries; its title
            // and text sit in column 1 of read's two rows.
            choose(1);
            waitFor(() -> screen() instanceof Form && screen().getTitle().equals(entries[0][1]));
            assertEquals(entries[1][1], text());
            press("Назад");
            waitFor(() -> screen() instanceof List && screen().getTitle().equals(title));
            press("Назад");
            waitFor(() -> "Cheat".equals(screen().getTitle()));
        }
        // Назад on a category with no entries opens none and goes back to the menu.
        choose(0);
        waitFor(() -> screen() instanceof List && MENU[0].equals(screen().getTitle()));
        ((List) screen()).deleteAll();
        press("Назад");
        waitFor(() -> "Cheat".equals(screen().getTitle()));
    }

    @Test
    public void aboutShowsTheVersionAndTheCounts() throws Exception {
        choose(4);
        waitFor(() -> "О приложении".equals(screen().getTitle()));
        String version;
        try (JarFile jar = new JarFile(JAR)) {
            version = jar.getManifest().getMainAttributes().getValue("MIDlet-Version");
        }
        String about = text();
        assertTrue(about, about.contains(" v." + version + "\n"));
        // Each count is the number of entries in a file; for example, a DBC holding 12 entries
        // must appear as "\n12 игр с читами\n".
        assertTrue(about, about.contains("\n" + read("DBC")[0].length + " игр с читами\n"));
        assertTrue(about, about.contains("\n" + read("DBF")[0].length + " фишек для игр\n"));
        assertTrue(about, about.contains("\n" + read("DBP")[0].length + " прохождений\n"));
        assertTrue(about, about.contains("\n" + read("DBS")[0].length + " статей\n"));
    }

    @Test
    public void thanksOpensAndGoesBack() {
        choose(5);
        waitFor(() -> screen() instanceof Form && "Благодарности".equals(screen().getTitle()));
        press("Назад");
        waitFor(() -> "Cheat".equals(screen().getTitle()));
    }

    @Test
    public void exitMenuItemEndsTheMidlet() {
        choose(6);
        // Succeeds once the bridge reports a MIDlet other than the one captured in start.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void exitCommandEndsTheMidlet() {
        press("Выход");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** Titles and texts of a data file, read from the built jar. */
    static String[][] read(String name) throws Exception {
        try (JarFile jar = new JarFile(JAR);
                DataInputStream in = new DataInputStream(jar.getInputStream(jar.getEntry(name)))) {
            // The file starts with an int count, followed by that many pairs of readUTF strings in
            // the order title, text; row 0 collects titles and row 1 collects texts.
            String[][] entries = new String[2][in.readInt()];
            for (int i = 0; i < entries[0].length; i++) {
                entries[0][i] = in.readUTF();
                entries[1][i] = in.readUTF();
            }
            return entries;
        }
    }

    Displayable screen() {
        return Display.getDisplay(midlet).getCurrent();
    }

    String[] items() {
        List list = (List) screen();
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) items[i] = list.getString(i);
        return items;
    }

    String text() {
        return ((StringItem) ((Form) screen()).get(0)).getText();
    }

    void choose(int index) {
        ((List) screen()).setSelectedIndex(index, true);
        // Marks the index as selected, then fires the list's implicit select command, as pressing
        // the select key would.
        display().commandAction(List.SELECT_COMMAND, screen());
    }

    void press(String label) {
        // Fires the first command on the current screen whose label matches; if none matches, the
        // test fails and names the screen title.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, screen());
                return;
            }
        }
        fail("no command " + label + " on " + screen().getTitle());
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void waitFor(BooleanSupplier condition) {
        // Busy-polls for up to five seconds, yielding between checks; the condition is tested
        // before the deadline, so a condition that is already true passes at once.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("screen did not change in time");
            Thread.yield();
        }
    }
}
