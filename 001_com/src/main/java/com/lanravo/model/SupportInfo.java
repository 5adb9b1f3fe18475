/*
 * Holds the available support ticket subjects and a help-categories URL, exposed through read-only
 * getters.
 */
package com.lanravo.model;

public class SupportInfo {

    public String[] getTicketSubjects() {
        return ticket_subjects;
    }

    public String getHelpCategoriesUrl() {
        return help_categories_url;
    }

    private String[] ticket_subjects;
    private String help_categories_url;

}
