/*
 * Holds one downloaded message as title, body and optional link, filled by splitting a
 * "|"-separated string.
 */
package pl.mb.calendar.msg;

public class MsgOne {
	public String title;
	public String msg;
	public String url;
	
	public MsgOne() {
		
	}
	
	public void parse (String msgstr) {
		// Needs at least one "|", or reading t[1] throws.
		String t[]=msgstr.split("[|]");
		title=t[0];
		msg=t[1];
        if (t.length>2) {
            url=t[2];
        }

    }

}
