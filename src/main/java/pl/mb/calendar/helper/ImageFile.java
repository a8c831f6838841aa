/*
 * Pairs a day key with its image link and derives the local file name, e.g. day "5" gives
 * "img_5.jpg".
 */
package pl.mb.calendar.helper;

public class ImageFile
{
    public String day;
    public String link;
    public String filename;

    public ImageFile(String day, String link)
    {
        this.day = day;
        this.link = link;
        this.filename = "img_" + day + ".jpg";
    }
}
