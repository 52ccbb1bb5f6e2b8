package org.pritara.datatypes;

/**
 * A web link attached to a micrograph or spot: the text shown for it and the URL it opens. The URL
 * is stored as typed and is only parsed when the link is followed.
 */
public class LinkType {
    public String label;
    public String url;
}
