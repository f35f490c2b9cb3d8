/*
 * Shows a two-level browser of text entries. A main list has seven items, and four of them open a
 * list of titles loaded from bundled resources. Picking a title opens a form with its body text.
 * startApp builds the main list, then loads the four resources one after another through LoadDB,
 * copying the shared count field after each load. commandAction handles the commands from every
 * list and form, using mode to tell which implicit list sent a select and category to tell which
 * pair of arrays the title list shows.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener {
    Display display;
    /**
     * Each category keeps two parallel arrays filled by LoadDB: the *game array holds entry titles
     * and the *gch array holds the matching body text at the same index.
     */
    String cgame[];
    String cgch[];
    String fgame[];
    String fgch[];
    String pgame[];
    String pgch[];
    String sgame[];
    String sgch[];
    String smenu[]={"Коды","Фишки","Прохождения","Статьи","О приложении","Благодарности","Выход"};
    /**
     * count is scratch space overwritten by every LoadDB call; the four named counts keep the
     * per-category totals used to fill the title list and the about text.
     */
    int count,codesCount,tipCount,walkthroughCount,articleCount;
    private List Menu,Gamy;
 
    private Command exitCommand = new Command("Выход", Command.EXIT, 1);
    private Command selectCommand = new Command("Выбор", Command.ITEM, 0);
    private Command selectMenuCommand = new Command("Выбор", Command.ITEM, 0);
    private Command backCommand = new Command("Назад", Command.BACK, 1);
    private Command backMenuCommand = new Command("Назад", Command.BACK, 1);
    
    /**
     * mode is 1 while the main list is current and 2 while the title list or an entry form is;
     * category, 1 to 4, picks which array pair the title list and entry forms read.
     */
    byte mode=1,category=1;
    private InputStream buff;
    DataInputStream  di;
 
    public Main() {
        display = Display.getDisplay(this);
	// Gamy is created once and reused for every category; its initial items are removed by
	// deleteAll before it is first shown.
	Gamy = new List("", List.IMPLICIT,  smenu,  null);
    }
    
    public void startApp() {
	    Menu = new List("Cheat", List.IMPLICIT,  smenu,  null);
	    Menu.addCommand(exitCommand);
            Menu.setCommandListener(this);
	    display.setCurrent(Menu);
            // Each load overwrites count, so it must be copied before the next LoadDB call; e.g.
            // if DBC begins with the int 3, three title/body pairs are read and codesCount becomes
            // 3.
            LoadDB("DBC",1);
            codesCount=count;
            LoadDB("DBF",2);
            tipCount=count;
            LoadDB("DBP",3);
            walkthroughCount=count;
            LoadDB("DBS",4);
            articleCount=count;
    }
    
    /**
     * Reads a resource laid out as a big-endian int count followed by count pairs of
     * modified-UTF-8 strings, title then body; db 1 to 4 selects the c, f, p or s array pair, and
     * any other value reads only the count.
     */
    public void LoadDB(String DName, int db){
        try {
          // The leading slash makes the name absolute, so the resource is looked up from the root
          // of the jar.
          buff=this.getClass().getResourceAsStream("/"+DName);
          di=new DataInputStream(buff);
          //заполнение
          count=di.readInt();
          if (db==1)
          {
            cgame=new String[count];
            cgch=new String[count];
            for (int i=0;i<count;i++)
            {
              cgame[i]=di.readUTF();
              cgch[i]=di.readUTF();
            }
          }
          if (db==2)
          {
            fgame=new String[count];
            fgch=new String[count];
            for (int i=0;i<count;i++)
            {
              fgame[i]=di.readUTF();
              fgch[i]=di.readUTF();
            }
          }
          if (db==3)
          {
            pgame=new String[count];
            pgch=new String[count];
            for (int i=0;i<count;i++)
            {
              pgame[i]=di.readUTF();
              pgch[i]=di.readUTF();
            }
          }
          if (db==4)
          {
            sgame=new String[count];
            sgch=new String[count];
            for (int i=0;i<count;i++)
            {
              sgame[i]=di.readUTF();
              sgch[i]=di.readUTF();
            }
          }
          di.close();
          buff.close();
        } catch (Exception err) {
          
        }
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    public void commandAction(Command c, Displayable d) {
      // Only a select opens the entry at the highlighted index; back and exit are left to the
      // checks below.
      if(c ==selectCommand||(mode==2&&c ==List.SELECT_COMMAND)){
        // The title list was filled in the same order as the current category's arrays, so this
        // position indexes both the title and body arrays directly.
        int Index = Gamy.getSelectedIndex();
        if (category==1){
          Form TextForm = new Form(cgame[Index]);
          TextForm.append(cgch[Index]);
          TextForm.addCommand(backCommand);
          TextForm.setCommandListener(this);
          display.setCurrent(TextForm);
        }
        if (category==2){
          Form TextForm = new Form(fgame[Index]);
          TextForm.append(fgch[Index]);
          TextForm.addCommand(backCommand);
          TextForm.setCommandListener(this);
          display.setCurrent(TextForm);
        }
        if (category==3){
          Form TextForm = new Form(pgame[Index]);
          TextForm.append(pgch[Index]);
          TextForm.addCommand(backCommand);
          TextForm.setCommandListener(this);
          display.setCurrent(TextForm);
        }
        if (category==4){
          Form TextForm = new Form(sgame[Index]);
          TextForm.append(sgch[Index]);
          TextForm.addCommand(backCommand);
          TextForm.setCommandListener(this);
          display.setCurrent(TextForm);
        }
      }
      // Like the branch above, only a select acts on the highlighted menu item.
      if(c ==selectMenuCommand||(mode==1&&c ==List.SELECT_COMMAND)){
        int Index = Menu.getSelectedIndex();
        // Menu items 0 to 3 map to categories 1 to 4 and reuse their menu label as the title-list
        // heading; e.g. item 2 lists pgame and sets category 3.
        if (Index==0){
          Gamy.setTitle(smenu[Index]);
          // Clears the titles of the previously shown category before this one's are appended.
          Gamy.deleteAll(); 
          for (int i=0;i<codesCount;i++) Gamy.append(cgame[i], null); 
          Gamy.addCommand(backMenuCommand);
          Gamy.setCommandListener(this);
          display.setCurrent(Gamy);mode=2;
          category=1;
        }
        if (Index==1){
          Gamy.setTitle(smenu[Index]);
          Gamy.deleteAll(); 
          for (int i=0;i<tipCount;i++) Gamy.append(fgame[i], null); 
          Gamy.addCommand(backMenuCommand);
          Gamy.setCommandListener(this);
          display.setCurrent(Gamy);mode=2;
          category=2;
        }
        if (Index==2){
          Gamy.setTitle(smenu[Index]);
          Gamy.deleteAll(); 
          for (int i=0;i<walkthroughCount;i++) Gamy.append(pgame[i], null); 
          Gamy.addCommand(backMenuCommand);
          Gamy.setCommandListener(this);
          display.setCurrent(Gamy);mode=2;
          category=3;
        }
        if (Index==3){
          Gamy.setTitle(smenu[Index]);
          Gamy.deleteAll(); 
          for (int i=0;i<articleCount;i++) Gamy.append(sgame[i], null); 
          Gamy.addCommand(backMenuCommand);
          Gamy.setCommandListener(this);
          display.setCurrent(Gamy);mode=2;
          category=4;
        }
        if (Index==4){
          // The about form reports the four totals captured in startApp and the version read from
          // the application property.
          Form TextForm = new Form("О приложении");
          TextForm.append("Cheats for j2me games v."+getAppProperty("MIDlet-Version")+"\nАвтор: SampleAuthor"+
                         "\nНовые версии на\nhttp://www.cheats.example\n\nВсего в программе\n"+codesCount+" игр с читами\n"+tipCount+" фишек для игр\n"+walkthroughCount+" прохождений\n"+articleCount+" статей\n\nПри нахождении ошибок в программе или новых прохождений, фишек, кодов напишите о них на author@mail.example.");
          // Back here returns to the main list rather than the title list, since no category was
          // opened.
          TextForm.addCommand(backMenuCommand);
          TextForm.setCommandListener(this);
          display.setCurrent(TextForm);
        }
        if (Index==5){
	  Form TextForm = new Form("Благодарности");
	  TextForm.append("");
          TextForm.addCommand(backMenuCommand);
          TextForm.setCommandListener(this);
          display.setCurrent(TextForm);
        }
        if (Index==6){
          // The last menu item quits the same way as the exit command.
          destroyApp(false);
          notifyDestroyed();
        }
      }
      if (c ==exitCommand){
        destroyApp(false);
        notifyDestroyed();
      }
      if (c ==backCommand){
	// Back from an entry form reshows the title list, still holding the same category, and
	// restores mode 2 so selects go to the entry branch.
	display.setCurrent(Gamy);mode=2;
      }
      if (c ==backMenuCommand){
	// Returning to the main list resets mode to 1 so a select there is handled by the menu branch
	// again.
	display.setCurrent(Menu);mode=1;
      }
    }
}
