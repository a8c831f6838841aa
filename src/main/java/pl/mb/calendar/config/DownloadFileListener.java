/*
 * Callback through which DownloadFile passes the downloaded text; Config implements it.
 */
package pl.mb.calendar.config;

public interface DownloadFileListener {

    public void onDownloadFile(String content);

}
