/*
 * Keeps the primitive-authentication password file in memory as a list of groups, each holding
 * user name and password pairs, and serves as a command-line tool that edits it. The constructor
 * decodes the file through the shared Crypt instance and parses it into Group and User objects.
 * The lookup and add methods then read and change only that in-memory state. main builds the
 * parser, lets initialize add the two standard groups, runs one command, and calls
 * writeIntoPasswordsFile to encode and rewrite the whole file from memory.
 */
package org.ralraria.wbemcmd.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.ralraria.wbemcfg.GlobalConfig;

/**
 * This class parses password file( primitive authentication), Generates new
 * password file for Cimom, Adds user to a group, Gives specified Group name,
 * given username, password, Keeps track of groups of users and passwords,
 */
class PasswordFileGenerator {

    /**
     * Appears only in the USAGE text as the command name shown to the user.
     */
    public static String TOOL_NAME = "PasswordsConfig";

    /**
     * Default location of the password file under the startup directory; main replaces it with the
     * PASSWORDS_FILE system property when that property is set and not blank.
     */
    public static String PASSWORDS_FILE = GlobalConfig.startup_dir
                    + File.separator + "passwords";

    // Next 3 lines should NEVER Change.

    public static String SEED = "<PASSWORD_FILE_SEED>";
    /**
     * One Crypt instance is shared by decode and writeIntoPasswordsFile, so each of them resets or
     * sets the key before transforming bytes rather than relying on state left by the other.
     */
    Crypt crypt = new Crypt(SEED);
    /**
     * Replaced by the constructor argument, and also the path that writeIntoPasswordsFile writes
     * back to.
     */
    String passwordFileName = "passwords.txt";

    /**
     * Decrypt from file. Returns null if the file cannot be opened or read.
     */
    BufferedReader decode(String fileName) throws FileNotFoundException {
        // A missing file is rethrown as FileNotFoundException after printing it; any other
        // IOException returns null, which the constructor treats the same as a missing file.
        try {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
                System.out.println("ERROR: " + e.getMessage());
                throw e;

            }
            // The byte count from available() sizes a single read, and the whole array is passed
            // to crypt and turned into text.
            int available_byte_count = fis.available();
            byte[] bytes = new byte[available_byte_count];
            fis.read(bytes);
            fis.close();
            // The key is reset before the transform so the result does not depend on earlier calls
            // on the shared crypt.
            crypt.resetKey();
            crypt.encrypt(bytes, bytes.length);
            // The bytes are read back as text in the platform default charset, the same charset
            // that getBytes uses when the file is written.
            return new BufferedReader(new InputStreamReader(
                            new ByteArrayInputStream(bytes)));

        } catch (IOException ioexception) {
            return null;
        }
    }

    /**
     * Regenerates complete password file and encrpts it based on current state
     * of internal variables.
     */

    void writeIntoPasswordsFile() {
        try {
            // The whole file is rebuilt as one string from the current groups: a "GROUP:name" line
            // for each group, followed by one "user:password" line for each of its users, e.g.
            // "GROUP:User\nbob:pw\n". A group with no users is still written as a label line.
            String completeFileAsString = "";
            Group group;
            User user;
            for (int i = 0; i < groups.size(); i++) {
                group = (Group) groups.elementAt(i);
                completeFileAsString += "GROUP:" + group.getGroupName()
                                + "\n";

                for (int xx = 0; xx < group.users.size(); xx++) {
                    user = (User) group.users.elementAt(xx);
                    completeFileAsString += (user.userName
                                    + UserNamePasswordSeparator + user.password + "\n");
                }

            }

            byte opBytes[] = completeFileAsString.getBytes();
            // The key is set from SEED before encrypting because decode may have left the shared
            // crypt in another state.
            crypt.setKey(SEED);
            crypt.encrypt(opBytes, opBytes.length);
            // Opening a FileOutputStream truncates the file, so the earlier content is replaced
            // completely by the bytes just encoded.
            FileOutputStream fileWriter = new FileOutputStream(
                            passwordFileName);

            fileWriter.write(opBytes);
            fileWriter.close();
        } catch (Exception e) {
            // A failure is only printed; the in-memory groups are kept and nothing is retried.
            System.out
                            .println("Problems in writing to the file " + passwordFileName);
        }
    }

    /**
     * Creates a PasswordFileGenerator object with the given password file name,
     * parses the password file and creates internal data strcutures for other
     * members
     */

    PasswordFileGenerator(String passwordFile) {

        // The parse walks the decoded file line by line with currentGroup as the running state: a
        // group label switches currentGroup, and each user line is added to whichever group is
        // current at that point.
        passwordFileName = passwordFile;
        String currentLine = null;
        String currentGroupName = DEFAULT_GROUP_NAME;
        // This default group is not placed in groups yet; it is added only if a user line appears
        // before any group label.
        Group currentGroup = new Group(DEFAULT_GROUP_NAME);

        String userName;
        String password;
        int separatorIndex;
        BufferedReader passwordFileReader = null;

        try {
            passwordFileReader = decode(passwordFileName);
        } catch (FileNotFoundException fileNotFoundException) {

            System.out.println("PasswordFileGenerator: "
                            + "Could not open the password File:"
                            + fileNotFoundException);
        }
        // With no readable file, groups stays empty and the constructor returns. In main,
        // initialize then adds the standard groups and the final writeIntoPasswordsFile creates
        // the file.
        if (passwordFileReader == null) {
            System.out.println("Configuration file " + passwordFileName
                            + " is not found and is created.");
            return;
        }
        try {
            currentLine = passwordFileReader.readLine();
        } catch (IOException e) {
            return;
        }

        while (currentLine != null) {
            // The label is matched case-insensitively, but the name is cut from the trimmed line
            // in its original case, e.g. "GROUP:Administrator" gives "Administrator".
            if (currentLine.trim().toLowerCase().startsWith(GROUP_LABEL)) {
                currentGroupName = currentLine.trim().substring(GROUP_LABEL.length());
                // A label that repeats an existing group name in any letter case reuses that
                // group, so its users are merged into the group rather than making a second group.
                if (!exists(currentGroupName)) {
                    currentGroup = new Group(currentGroupName);
                    addGroup(currentGroup);
                } else {
                    currentGroup = getGroupWithName(currentGroupName);
                    if (currentGroup == null) {
                        System.out
                                        .println("There is really something wierd. This condition indicates a logical error.!!!!!!!!");
                    }
                }

                try {
                    currentLine = passwordFileReader.readLine();
                } catch (IOException e) {
                    return;
                }
                // The continue skips the user-line handling, so a label line is never read as a
                // user even though it contains ':'.
                continue;

            }

            // The split is on the first ':', so a password may itself contain ':', e.g.
            // "alice:pa:ss" gives user "alice" and password "pa:ss". Lines without ':' fall
            // through and are skipped.
            separatorIndex = currentLine.indexOf(UserNamePasswordSeparator);

            if (separatorIndex >= 0) {

                // If this is not in form of
                // UserName+UserNamePasswordSeparator+password skip it.
                // Basically skip empty and comment lines

                userName = currentLine.substring(0, separatorIndex).trim();
                password = currentLine.substring(separatorIndex + 1).trim();

                // A user already present in the current group is skipped
                if (!currentGroup.isUserPresent(userName)) {
                    if (!groups.contains(currentGroup)) {
                        // users before any group label go to the default group
                        addGroup(currentGroup);
                    }
                    // Duplicates are only checked within the current group, so the same user name
                    // can still be loaded into two different groups.
                    currentGroup.addUser(userName, password);
                }
            }
            try {
                currentLine = passwordFileReader.readLine();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * @param groupName group name whose object is required.
     * @return Returns the group object with given name
     */
    Group getGroupWithName(String groupName) {
        // Group names are compared ignoring case and the first match is returned; null means no
        // group has that name.
        Group group = null;
        for (int i = 0; i < groups.size(); i++) {
            group = (Group) groups.elementAt(i);
            if (group.getGroupName().equalsIgnoreCase(groupName)) {
                return group;
            }
        }
        return null;
    }

    /**
     *  Adds a group to tool
     */
    void addGroup(Group group) {
        groups.add(group);
    }

    /**
     * @return Returns whether thgere is a group with given name
     */
    boolean exists(String groupName) {
        // Uses the same case-insensitive comparison as getGroupWithName, so "user" counts as a
        // match for "User".
        for (int i = 0; i < groups.size(); i++) {
            if (((Group) groups.elementAt(i)).getGroupName().equalsIgnoreCase(groupName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return Returns group name to which user belongs to
     */
    public String getGroupNameFromUserPassword(String userName, String password) {
        // The search stops at the first user with a matching name (case-sensitive). If that user's
        // password differs, the result is null without looking in later groups. For example, with
        // bob:x in Administrator and bob:y in User, ("bob","y") returns null.
        Group group = null;
        User user;

        for (int i = 0; i < groups.size(); i++) {
            group = (Group) groups.elementAt(i);
            for (int j = 0; j < group.users.size(); j++) {
                user = (User) group.users.elementAt(j);
                if (user.getUserName().equals(userName)) {
                    if (user.getPassword().equals(password)) {
                        return group.getGroupName();
                    } else {
                        return null;
                    }
                }
            }

        }

        return null;
    }

    /**
     * Returns the name of the first group that contains the user name, compared case-sensitively,
     * or null if no group has it.
     */
    public String getGroupNameFromUser(String userName) {
        Group group = null;
        User user;

        for (int i = 0; i < groups.size(); i++) {
            group = (Group) groups.elementAt(i);
            for (int j = 0; j < group.users.size(); j++) {
                user = (User) group.users.elementAt(j);
                if (user.getUserName().equals(userName)) {
                    return group.getGroupName();
                }
            }

        }

        return null;
    }

    /**
     * Returns null on success and an error message otherwise. It changes only memory; the caller
     * must call writeIntoPasswordsFile to keep the change.
     */
    public String addUserToGroup(String groupName, String user, String password) {
        // A user name already in any group is refused, so users added this way belong to only one
        // group.
        String tempGroupName = getGroupNameFromUser(user);
        if (tempGroupName != null) {
            return "User " + user + " already exists and is in group "
                            + tempGroupName;
        }
        Group group = null;

        group = getGroupWithName(groupName);
        // The target group must already exist; this method never creates a group.
        if (group == null) {
            return "No such group " + groupName + " exists";
        }
        if (group.isUserPresent(user)) {
            System.err.println("User " + user + " already exists");
            return "User " + user + " already exists";
        }
        group.addUser(user, password);

        return null;
    }

    static final boolean DEBUG = false;

    /**
     * The same separator is used to split lines when parsing, to join them when writing, and in
     * User.toString.
     */
    static final char UserNamePasswordSeparator = ':';

    /**
     * This marks the label in password file for group names OF THE FORM GROUP
     * :<groupname> e.g. GROUP:Administrator
     */
    static String GROUP_LABEL = "group:";

    /** This is the default group name used in the absence of group label
     * In old passwords files there is no such label
     */
    static String DEFAULT_GROUP_NAME = "default";

    /**
     * list of group objects
     */

    Vector groups = new Vector(5, 2);

    /**
     * A named group of users. The name is kept as given, while lookups elsewhere compare it
     * ignoring case.
     */
    static class Group {

        String groupName = null;
        /**
         * Users are kept in insertion order, which is also the order they are written and listed.
         */
        Vector users = new Vector(5, 2);

        public String toString() {

            // Example output: a group "User" holding bob:pw and al:x gives "\nUser.bob:pwal:x",
            // with no separator between users.
            String str = "\n" + groupName + ".";
            for (int i = 0; i < users.size(); i++) {
                str += (users.elementAt(i)).toString();
            }
            return str;
        }

        Group(String groupName) {
            this.groupName = groupName;
        }

        String getGroupName() {
            return groupName;
        }

        /**
         * Returns the password of the first user with that exact name, or null when the user is
         * not in this group.
         */
        String getPassword(String userName) {
            User user;
            for (int i = 0; i < users.size(); i++) {
                user = (User) users.elementAt(i);
                if (user.getUserName().equals(userName)) {
                    return user.getPassword();
                }
            }
            return null;
        }

        void addUser(String user, String password) {
            users.add(new User(user, password));

        }

        User getUser(String userName) {
            User user;
            for (int i = 0; i < users.size(); i++) {
                user = (User) users.elementAt(i);
                if (user.getUserName().equals(userName)) {
                    return user;
                }
            }
            return null;
        }

        /**
         * Removes only the first user with that exact name and reports whether one was found.
         */
        boolean removeUser(String userName) {
            User user;
            for (int i = 0; i < users.size(); i++) {
                user = (User) users.elementAt(i);
                if (user.getUserName().equals(userName)) {
                    users.remove(i);
                    return true;
                }
            }
            return false;
        }

        boolean isUserPresent(String userName) {
            User user;
            for (int i = 0; i < users.size(); i++) {
                user = (User) users.elementAt(i);
                if (user.getUserName().equals(userName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A single user name and password pair; setPassword is what the change-password command uses
     * to update the entry in memory.
     */
    static class User {
        String userName;
        String password;

        String getUserName() {
            return userName;
        }

        String getPassword() {
            return password;
        }

        void setPassword(String password) {
            this.password = password;
        }

        User(String user, String password) {
            userName = user;
            this.password = password;
        }

        public String toString() {
            return userName + UserNamePasswordSeparator + password;
        }
    }

    /**
     * Matches the code: group lookups use equalsIgnoreCase, while user names and passwords use
     * equals.
     */
    public static String NOTE = "NOTE:Group names are case insensitive\n"
                    + "NOTE:Usernames and passwords are case sensitive\n";

    /**
     * Built once when the class is initialized from TOOL_NAME and NOTE, so a change to TOOL_NAME
     * made later does not appear in it.
     */
    public static String USAGE = "\n"
                    + "USAGE:\n\n"
                    + "To get list of groups and users: \n\t"
                    + TOOL_NAME
                    + " -(LG|ListGroups)"
                    + "\n"
                    + "To change password: \n\t"
                    + TOOL_NAME
                    + " -(CP|ChangePassword) -U <UserName> -O <OldPassword> -N <NewPassword>"
                    + "\n" + "To add user: \n\t" + TOOL_NAME
                    + " -(AU|AddUser) -G <Group> -U <UserName>  -P <Password>"
                    + "\n"
                    + "To remove user: \n\t"
                    + TOOL_NAME
                    + " -(DU|DeleteUser)  -U <UserName>"
                    + "\n"
                    + "For Usage information: \n\t"
                    + TOOL_NAME
                    + " -(?/h)"
                    + "\n"
                    + "To set passwords file -DPASSWORDS_FILE\n\n"
                    + NOTE;




    /**
     * Runs after parsing, so groups already in the file are kept, and a group differing only in
     * case, such as "administrator", counts as present.
     */
    public static void initialize(PasswordFileGenerator parser){
    /*
     * In case the file is not there or has not any groups
     */
    if (!parser.exists("Administrator")) {
        parser.addGroup(new Group("Administrator"));
    }
    if (!parser.exists("User")) {
        parser.addGroup(new Group("User"));
    }

    }

    /**
     * Run Command line for the Program.
     */
    public static void main(String[] args) {
        String userName = null;
        String newPassword = null;
        String groupName = null;
        String oldPassword = null;

        // The override has to be applied before the constructor, since the constructor reads and
        // later writes the path it is given.
        if (System.getProperty("PASSWORDS_FILE") != null
                        && System.getProperty("PASSWORDS_FILE").trim().length() > 0) {
            PASSWORDS_FILE = System.getProperty("PASSWORDS_FILE");
        }

        PasswordFileGenerator parser = new PasswordFileGenerator(PASSWORDS_FILE);
        initialize(parser);

        // With no arguments or a help flag, main returns before writeIntoPasswordsFile, so the
        // file is not written even when it was missing.
        if ((args.length <= 0) || (args[0].equalsIgnoreCase("-?"))
                        || (args[0].equalsIgnoreCase("-h"))) {
            System.err.println(USAGE);
            return;
        }

        if ((args[0].equalsIgnoreCase("-LG") || args[0]
                        .equalsIgnoreCase("-ListGroups"))) {
            ListGroups(parser);
        }
        // Handle addition of a new user.
        else if (args[0].equalsIgnoreCase("-AU")
                        || args[0].equalsIgnoreCase("-AddUser")) {

            int index = 1;
            try {
                // Options are read as flag and value pairs, stepping by 2, e.g. "-AU -G User -U
                // bob -P pw" looks at indexes 1, 3 and 5. A token at a flag position that is not
                // -U, -P or -G is skipped together with the token after it.
                for (index = 1; index < args.length; index += 2) {
                    if (args[index].equalsIgnoreCase("-U")) {
                        if (index + 1 >= args.length) {
                            throw new Exception(
                                            "-U Option does not have values for it");
                        } else if (args[index + 1].equalsIgnoreCase("-P")
                                        || args[index + 1].equalsIgnoreCase("-G")) {
                            throw new Exception(
                                            "-U should be followed by a value");
                        } else if (userName != null) {
                            throw new Exception(
                                            "-U Option given more than once");
                        } else {
                            userName = args[index + 1];
                        }
                    }
                    if (args[index].equalsIgnoreCase("-P")) {
                        if (index + 1 >= args.length) {
                            throw new Exception(
                                            "-P Option does not have values for it");
                        } else if (args[index + 1].equalsIgnoreCase("-U")
                                        || args[index + 1].equalsIgnoreCase("-G")) {
                            throw new Exception(
                                            "-P should be followed by a value");
                        } else if (newPassword != null) {
                            throw new Exception(
                                            "-P Option given more than once");
                        } else {
                            newPassword = args[index + 1];
                        }

                    }
                    if (args[index].equalsIgnoreCase("-G")) {
                        if (index + 1 >= args.length) {
                            throw new Exception(
                                            "-G Option does not have values for it");
                        } else if (args[index + 1].equalsIgnoreCase("-U")
                                        || args[index + 1].equalsIgnoreCase("-P")) {
                            throw new Exception(
                                            "-G should be followed by a value");
                        } else if (groupName != null) {
                            System.out.println(groupName);
                            throw new Exception("-G Option given twice");
                        } else {
                            groupName = args[index + 1];
                        }
                    }
                }
                // All three values are required; reaching the catch prints the error and the usage
                // and returns without writing the file.
                if (groupName == null || userName == null
                                || newPassword == null) {
                    throw new Exception(
                                    "Not all the required parameters are provided");
                }

            } catch (Exception e) {
                System.out.println("ERROR: " + e.getMessage());

                System.err.println(USAGE);
                return;
            }
            String errorMessage = parser.addUserToGroup(groupName, userName,
                            newPassword);
            if (errorMessage != null) {
                System.out.println(errorMessage);
            } else {
                System.out.println("User " + userName
                                + "  successfully added to group " + groupName);
            }

        }

        else if (args[0].equalsIgnoreCase("-DU")
                        || args[0].equalsIgnoreCase("-DeleteUser")) {

            int index = 1;
            try {
                // This loop steps by 1, so each token is checked, and a value after -U is also
                // looked at as a possible flag.
                for (index = 1; index < args.length; index++) {
                    if (args[index].equalsIgnoreCase("-U")) {
                        if (userName != null) {
                            throw new Exception(
                                            "-U Option is specified more than once.");
                        } else if (index + 1 >= args.length) {
                            throw new Exception(
                                            "-U Option does not have values for it");
                        } else {
                            userName = args[index + 1];
                        }
                    }
                }
                if (userName == null) {
                    throw new Exception("Username is not provided");
                }

                // deleteUser removes the first matching user in memory; the change reaches the
                // file through the write at the end of main.
                if (deleteUser(parser, userName)) {
                    System.out.println("User is successfully deleted!!!");
                } else {
                    System.out.println("Invalid user name!!!");
                }

            } catch (Exception e) {
                System.out.println("ERROR: " + e.getMessage());
                System.err.println(USAGE);
                return;

            }
        } else if (args[0].equalsIgnoreCase("-CP")
                        || args[0].equalsIgnoreCase("-ChangePassword")) {
            int index = 1;
            try {
                for (index = 1; index < args.length; index += 2) {

                    // Unlike -AU, repeating an option here is allowed, and the last value given
                    // wins.
                    if (args[index].equalsIgnoreCase("-U")) {
                        if (index + 1 >= args.length) {
                            throw new Exception(
                                            "-U Option does not have values for it");
                        } else if (args[index + 1].equalsIgnoreCase("-O")
                                        || args[index + 1].equalsIgnoreCase("-N")) {
                            throw new Exception(
                                            "-U should be followed by a value");
                        } else {
                            userName = args[index + 1];
                        }
                    }
                    if (args[index].equalsIgnoreCase("-O")) {
                        if (index + 1 >= args.length) {
                            throw new Exception(
                                            "-O Option does not have values for it");
                        } else if (args[index + 1].equalsIgnoreCase("-U")
                                        || args[index + 1].equalsIgnoreCase("-N")) {
                            throw new Exception(
                                            "-O should be followed by a value");
                        } else {
                            oldPassword = args[index + 1];
                        }

                    }
                    if (args[index].equalsIgnoreCase("-N")) {
                        if (index + 1 >= args.length) {
                            throw new Exception(
                                            "-N Option does not have values for it");
                        } else if (args[index + 1].equalsIgnoreCase("-O")
                                        || args[index + 1].equalsIgnoreCase("-U")) {
                            throw new Exception(
                                            "-N should be followed by a value");
                        } else {
                            newPassword = args[index + 1];
                        }

                    }
                }
                if (oldPassword == null || userName == null
                                || newPassword == null) {
                    throw new Exception("Not all the required parameters are provided");
                }

            } catch (Exception e) {
                System.out.println("ERROR: " + e.getMessage());

                System.err.println(USAGE);
                return;

            }

            // An unknown user returns early, so the file is not rewritten.
            String tempGroupName = parser.getGroupNameFromUser(userName);
            if (tempGroupName == null) {
                System.err.println("UserName " + userName
                                + " does not exist !!");
                return;
            }
            Group tempGroup = parser.getGroupWithName(tempGroupName);
            User user = tempGroup.getUser(userName);
            // The old password must match exactly, since the comparison is case-sensitive.
            if (user.getPassword().equals(oldPassword)) {
                user.setPassword(newPassword);
                System.err.println("Password succesfully changed");
            } else {
                System.err.println("Incorrect password!!");
            }

        } else {
            System.err.println(USAGE);

        }
        // Reached after every branch that did not return, including -LG and unknown commands, so
        // the file is rewritten from memory each time. A wrong old password also leads here, with
        // the state unchanged.
        parser.writeIntoPasswordsFile();

    }

    /**
     * Prints every group with each user's name and password, in stored order.
     */
    static void ListGroups(PasswordFileGenerator parser) {
        Group group;
        User user;
        for (int i = 0; i < parser.groups.size(); i++) {
            group = (Group) (parser.groups.elementAt(i));
            System.out.println("\nGroupname:" + group.getGroupName() + "\n");
            for (int j = 0; j < group.users.size(); j++) {
                user = (User) (group.users.elementAt(j));
                System.out.println("\tUserName:" + user.getUserName());
                System.out.println("\tPassword:" + user.getPassword() + "\n");
            }

        }
    }

    /**
     * Searches the groups in order and removes only the first user whose name matches exactly.
     * Returns false when no group contains the name.
     */
    static boolean deleteUser(PasswordFileGenerator parser, String userName) {
        Group group;

        User user;
        for (int i = 0; i < parser.groups.size(); i++) {
            group = (Group) (parser.groups.elementAt(i));
            for (int j = 0; j < group.users.size(); j++) {
                user = (User) (group.users.elementAt(j));
                if (user.getUserName().equals(userName)) {
                    group.users.remove(j);
                    return true;
                }
            }

        }

        return false;
    }
}
