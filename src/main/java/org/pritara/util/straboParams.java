package org.pritara.util;

/**
 * Fixed values shared across the program. debugEmails lists the accounts FrontPageController
 * treats as developers (on a Mac they keep the in-window menu bar). App checks the same account
 * by its literal address.
 */
public class straboParams {

    public static final String[] debugEmails = {"dev.account@mail.example"};

}
