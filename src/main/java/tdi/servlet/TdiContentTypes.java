/*
 * Holds two lookup tables that the static initializer fills once when the class loads: _FileTypes
 * maps a lowercase file extension to a content type, and _ContentTypes maps a content type back to
 * one chosen extension. Several extensions share a content type, so the reverse table keeps only
 * one of them, and a round trip can change the extension, as jpeg to image/jpeg to jpg. Both
 * tables are public, and keys are stored exactly as written, so lookups must use the same
 * lowercase form.
 */
package tdi.servlet;

import java.util.Hashtable;

public class TdiContentTypes {
    /**
     * Keyed by extension without a leading dot, such as pdf; a missing key makes get return null
     * rather than the unknown entry.
     */
    public static Hashtable _FileTypes = new Hashtable();
    /**
     * Reverse table with fewer entries than _FileTypes; some forward content types, such as
     * application/xlc and application/x-compress, have no key here.
     */
    public static Hashtable _ContentTypes = new Hashtable();
    
    /**
     * The literals are already lowercase, so toLowerCase leaves them unchanged and these keys
     * match the lowercase form of every other key.
     */
    private static final String UNKNOWN_TYPE = "unknown".toLowerCase();
    
    private static final String UNKNOWN_CONTENT_TYPE = "application-stream/app".toLowerCase();

    static {
        // The unknown pair is registered in both directions, so the fallback content type maps
        // back to the unknown key.
        _FileTypes.put(UNKNOWN_TYPE, UNKNOWN_CONTENT_TYPE);
        _FileTypes.put("gif", "image/gif");
        _FileTypes.put("txt", "text/plain");
        _FileTypes.put("html", "text/html");
        // shtml and htm also map to text/html, but the reverse lookup of text/html gives html.
        _FileTypes.put("shtml", "text/html");
        _FileTypes.put("htm", "text/html");
        _FileTypes.put("css", "text/css");
        _FileTypes.put("xml", "text/xml");
        // xsl shares text/xml with xml, so the reverse lookup never yields xsl.
        _FileTypes.put("xsl", "text/xml");
        _FileTypes.put("vcf", "text/x-vcard");
        _FileTypes.put("pdf", "application/pdf");
        _FileTypes.put("ppt", "application/vnd.ms-powerpoint");
        _FileTypes.put("pps", "application/vnd.ms-powerpoint");
        _FileTypes.put("xls", "application/vnd.ms-excel");
        // These spreadsheet extensions share one content type whose reverse entry is xls; xlc is
        // the exception, with its own type and no reverse key.
        _FileTypes.put("xlb", "application/vnd.ms-excel");
        _FileTypes.put("xla", "application/vnd.ms-excel");
        _FileTypes.put("xlt", "application/vnd.ms-excel");
        _FileTypes.put("xlc", "application/xlc");
        _FileTypes.put("xlm", "application/vnd.ms-excel");
        _FileTypes.put("xlw", "application/vnd.ms-excel");
        _FileTypes.put("xld", "application/vnd.ms-excel");
        _FileTypes.put("xll", "application/vnd.ms-excel");
        _FileTypes.put("doc", "application/msword");
        _FileTypes.put("wri", "application/msword");
        _FileTypes.put("zip", "application/x-zip-compressed");
        // application/x-compress has no reverse entry, so looking it up in _ContentTypes gives
        // null.
        _FileTypes.put("z", "application/x-compress");
        _FileTypes.put("tgz", "application/x-compressed");
        _FileTypes.put("fm", "application/vnd.framemaker");
        _FileTypes.put("mif", "application/vnd.mif");
        // crt, der and cer share one type, and the reverse table returns crt.
        _FileTypes.put("crt", "application/pkix-cert");
        _FileTypes.put("der", "application/pkix-cert");
        _FileTypes.put("cer", "application/pkix-cert");
        _FileTypes.put("crl", "application/x-pkcs7-crl");
        _FileTypes.put("jar", "application/java-archive");
        _FileTypes.put("js", "application/x-javascript");
        _FileTypes.put("hqx", "application/mac-binhex40");
        _FileTypes.put("mdb", "application/vnd.ms-access");
        _FileTypes.put("mda", "application/vnd.ms-access");
        _FileTypes.put("mde", "application/vnd.ms-access");
        _FileTypes.put("ps", "application/postscript");
        _FileTypes.put("eps", "application/postscript");
        _FileTypes.put("mpp", "application/vnd.ms-project");
        _FileTypes.put("mpt", "application/vnd.ms-project");
        _FileTypes.put("mpd", "application/vnd.ms-project");
        _FileTypes.put("swf", "application/x-shockwave-flash");
        _FileTypes.put("tar", "application/x-tar");
        _FileTypes.put("rtf", "application/rtf");
        _FileTypes.put("mp3", "audio/mpeg");
        _FileTypes.put("mp2", "audio/x-mpeg");
        _FileTypes.put("au", "audio/basic");
        // mid and midi share audio/midi, whose reverse entry is midi, not mid.
        _FileTypes.put("mid", "audio/midi");
        _FileTypes.put("midi", "audio/midi");
        _FileTypes.put("wav", "audio/x-wav");
        _FileTypes.put("ra", "audio/x-pn-realaudio");
        _FileTypes.put("rm", "audio/x-pn-realaudio");
        _FileTypes.put("ram", "audio/x-pn-realaudio");
        _FileTypes.put("rpm", "audio/x-pn-realaudio-plugin");
        _FileTypes.put("xbm", "image/x-bitmap");
        _FileTypes.put("bmp", "image/bmp");
        _FileTypes.put("dib", "image/bmp");
        _FileTypes.put("png", "image/png");
        // Six extensions map to image/jpeg and its reverse lookup gives jpg, so pjpeg becomes
        // image/jpeg and then jpg.
        _FileTypes.put("jpg", "image/jpeg");
        _FileTypes.put("jpeg", "image/jpeg");
        _FileTypes.put("jpe", "image/jpeg");
        _FileTypes.put("jfif", "image/jpeg");
        _FileTypes.put("pjpeg", "image/jpeg");
        _FileTypes.put("pjp", "image/jpeg");
        _FileTypes.put("tif", "image/tiff");
        _FileTypes.put("tiff", "image/tiff");
        _FileTypes.put("mov", "video/quicktime");
        _FileTypes.put("avi", "video/x-msvideo");

        // Each content type is put only once here, so no later entry overwrites an earlier one.
        _ContentTypes.put(UNKNOWN_CONTENT_TYPE, UNKNOWN_TYPE);
        _ContentTypes.put("image/gif", "gif");
        _ContentTypes.put("text/plain", "txt");
        _ContentTypes.put("text/html", "html");
        _ContentTypes.put("text/css", "css");
        _ContentTypes.put("text/xml", "xml");
        _ContentTypes.put("text/x-vcard", "vcf");
        _ContentTypes.put("application/pdf", "pdf");
        _ContentTypes.put("application/vnd.ms-powerpoint", "ppt");
        _ContentTypes.put("application/vnd.ms-excel", "xls");
        _ContentTypes.put("application/msword", "doc");
        _ContentTypes.put("application/x-zip-compressed", "zip");
        _ContentTypes.put("application/x-compressed", "tgz");
        _ContentTypes.put("application/vnd.framemaker", "fm");
        _ContentTypes.put("application/vnd.mif", "mif");
        _ContentTypes.put("application/pkix-cert", "crt");
        _ContentTypes.put("application/x-pkcs7-crl", "crl");
        _ContentTypes.put("application/java-archive", "jar");
        _ContentTypes.put("application/x-javascript", "js");
        _ContentTypes.put("application/mac-binhex40", "hqx");
        _ContentTypes.put("application/vnd.ms-access", "mdb");
        _ContentTypes.put("application/postscript", "ps");
        _ContentTypes.put("application/vnd.ms-project", "mpp");
        _ContentTypes.put("application/x-shockwave-flash", "swf");
        _ContentTypes.put("application/x-tar", "tar");
        _ContentTypes.put("application/rtf", "rtf");
        _ContentTypes.put("audio/mpeg", "mp3");
        _ContentTypes.put("audio/x-mpeg", "mp2");
        _ContentTypes.put("audio/basic", "au");
        _ContentTypes.put("audio/midi", "midi");
        _ContentTypes.put("audio/x-wav", "wav");
        _ContentTypes.put("audio/x-pn-realaudio", "rm");
        _ContentTypes.put("audio/x-pn-realaudio-plugin", "rpm");
        _ContentTypes.put("image/x-bitmap", "xbm");
        _ContentTypes.put("image/bmp", "bmp");
        _ContentTypes.put("image/png", "png");
        _ContentTypes.put("image/jpeg", "jpg");
        _ContentTypes.put("image/tiff", "tif");
        _ContentTypes.put("video/quicktime", "mov");
        _ContentTypes.put("video/x-msvideo", "avi");

    }
}
