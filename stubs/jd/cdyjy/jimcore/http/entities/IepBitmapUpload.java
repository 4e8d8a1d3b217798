/* Stand-in for the host app's IM core (jimcore): the file server's answer to an upload. */
package jd.cdyjy.jimcore.http.entities;

public class IepBitmapUpload {
    public int code;
    public String desc;
    public String path;
}
