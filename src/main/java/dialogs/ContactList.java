package dialogs;

import java.util.ArrayList;

/** The contacts of one day's appointments: names, phone numbers and one text per contact. */
public class ContactList {
    private final ArrayList<String> names;
    private final ArrayList<String> phoneNumbers;
    private final ArrayList<String> texts;

    public ContactList(ArrayList<String> names, ArrayList<String> phoneNumbers, ArrayList<String> texts) {
        this.names = names;
        this.phoneNumbers = phoneNumbers;
        this.texts = texts;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public ArrayList<String> getTexts() {
        return texts;
    }
}
