package org.pritara.datatypes;

/**
 * The JSON reply the server sends after an upload: a status, which is "success" when the upload
 * worked, and a message for the user. Gson fills both fields from the keys of the same names.
 */
public class ServerResponseType {
    public String status;
    public String message;
}
