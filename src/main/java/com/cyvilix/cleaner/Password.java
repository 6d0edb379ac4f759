/*
 * Holds one stored entry: an integer ID plus password, title, description and note strings, each
 * with a Set/Get pair. The strings are stored as passed in; the activities hand it values that are
 * encrypted with Utilts.
 */
package com.cyvilix.cleaner;

public class Password {
    //private variables
    private int PasswordID;
    private String PasswordTitle;
    private String PasswordDesc;
    /**
     * PasswordInfo shows and edits this field as the username.
     */
    private String PasswordNote;
    private String Password;

    // Empty constructor
    public Password(){

    }
    // constructor
    public Password(String password, String Title, String Desc, String Note){
        // The ID stays 0 here; PasswordInfo builds one this way only to carry edited values, and
        // passes the stored ID to updateHandler separately.
        PasswordTitle = Title;
        PasswordDesc = Desc;
        PasswordNote = Note;
        Password = password;
    }
    // constructor
    public Password(int id, String password, String Title, String Desc, String Note){
        PasswordID = id;
        PasswordTitle = Title;
        PasswordDesc= Desc;
        PasswordNote = Note;
        Password = password;
    }
    // setting and getting ID
    public void SetID(int id){
        PasswordID = id;
    }
    public int GetID(){
        return this.PasswordID;
    }

    // setting and getting password
    public void SetPassword(String password){
        Password = password;
    }
    public String GetPassword(){
        return this.Password;
    }

    // setting and getting title
    public void SetTitle(String Title){
        PasswordTitle = Title;
    }
    public String GetTitle(){
        return this.PasswordTitle;
    }
    // setting and getting description
    public void SetDesc(String Desc){
        PasswordDesc = Desc;
    }
    public String GetDesc(){
        return this.PasswordDesc;
    }
    public void SetNote(String Note){
        PasswordNote = Note;
    }
    public String GetNote(){
        return this.PasswordNote;
    }
}
