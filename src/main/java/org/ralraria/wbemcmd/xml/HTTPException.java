package org.ralraria.wbemcmd.xml;

/**
 * An HTTP level failure, with the HTTP status to answer.
 */
public class HTTPException extends Exception {
    static final long serialVersionUID = 4L;

    private String id;
    private int status;

    public HTTPException(String iid, int httpStatus) {
        // The message joins both, for example "id (401)". HTTPOutputSimple maps status 401 to
        // CIM_ERR_ACCESS_DENIED.
        super(iid + " (" + httpStatus + ")");
        id = iid;
        status = httpStatus;
    }

    public String getID() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
