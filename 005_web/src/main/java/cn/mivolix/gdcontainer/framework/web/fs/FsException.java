/*
 * Checked exception that getFileInfo throws when an id resolves to no stored file.
 */
package cn.mivolix.gdcontainer.framework.web.fs;

public class FsException extends Exception {

    private static final long serialVersionUID = 1L;

    public FsException(String msg) {
        super(msg);
    }

}
