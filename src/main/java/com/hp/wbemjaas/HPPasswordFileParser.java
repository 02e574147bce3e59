package com.hp.wbemjaas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Crypt;

/**
 *  This class parses the password file for user login authentication data.
 *  
 *
 */
class HPPasswordFileParser           
{
	/**
	 * Only a default; the constructor always replaces it with its argument.
	 */
	String passwordFileName = GlobalConfig.startup_dir + File.separator + "passwords";
	/**
	 * SEED is static, so it is already set when this instance field is initialized.
	 */
	Crypt crypt = new Crypt(SEED);

	static String GROUP_LABEL = "GROUP:";
	static final boolean DEBUG = true;
	static final char UserNamePasswordSeparator = ':';
	public static String SEED ="HP_CIMOM_PASSWORD_ENCRYPTION";
   static String DEFAULT_GROUP_NAME = "default";

	/**
	 *  Holds the information about Groups 
	 */
	Vector groups = new Vector(5, 2);

   /** Holds the last modified time of the password file */
   long lastModifiedTime = -1;

	/** 
	 * Constructor.
	 * @param  passwordFileName password filename 
     */
	HPPasswordFileParser(String passwordFileName) 
	{
		this.passwordFileName = passwordFileName;

        // This load leaves lastModifiedTime at -1, so the first lookup reads the file a second
        // time.
        loadPasswordFile();
		   
	} 

	   /**
     * Loads the password files if the file is updated
     */

    void loadPasswordFileIfModified()
    {
        // File.lastModified returns 0 for a missing file. After one reload with a missing file, no
        // further reload happens until the file gets a newer timestamp. An edit that keeps the
        // same or an older timestamp is never picked up.
        long currentModifiedTime = new File(passwordFileName).lastModified();
        if (currentModifiedTime > lastModifiedTime)
        {
            // load the password file
            loadPasswordFile();
            // update the last modified time
            lastModifiedTime = currentModifiedTime;
        }
    }
   
	
     /**
	 * loads the password file into memory.
     */
    void loadPasswordFile() {
		BufferedReader passwordFileReader = null;
		String currentGroupName = DEFAULT_GROUP_NAME;
		String currentLine=null;

		// start from an empty group list on every (re)load
		groups.removeAllElements();
		// The default group is always first. Users listed before any GROUP: line go into it, and a
		// missing or unreadable file leaves only this empty group.
		Group currentGroup = new Group(DEFAULT_GROUP_NAME);
		addGroup(currentGroup);
		try 
		{
				passwordFileReader = crypt.decodeFile(passwordFileName);
		} 
 		catch (FileNotFoundException fileNotFoundException) 
		{
			System.out.println("HPPasswordFileParser: Could not open the password File:"+ fileNotFoundException);
			return;

		}
		try 
		{
			currentLine = passwordFileReader.readLine();
		} 
		catch (IOException e) 
		{
			System.out.println("HPPasswordFileParser:" + e);
			return;
		} //end of try 
		while (currentLine != null)
		{
			// A line starting with "GROUP:" switches the current group. Other lines are
			// "user:password", split at the first colon, so the password may itself contain
			// colons. Lines without a colon are skipped.
			if (currentLine.trim().startsWith(GROUP_LABEL))
			{
				// Only the whole line is trimmed, so "GROUP: admin" yields the name " admin" with
				// a leading space.
				currentGroupName = currentLine.trim().substring(GROUP_LABEL.length());
				System.out.println("GROUP:"+currentGroupName);
				// A repeated GROUP: line reopens the existing group, so its users accumulate.
				if (exists(currentGroupName) == false)
				{
					System.out.println("GROUP:"+currentGroupName+" does not exists. So creating....");
					currentGroup = new Group(currentGroupName);
					addGroup(currentGroup);
				}
				else
				{
					currentGroup = getGroupWithName(currentGroupName);
					if (currentGroup == null) {
						System.out.println("There is really something wierd. This condition indicates a logical error.!!!!!!!!");
					}
					System.out.println("GROUP:"+currentGroupName+" does not exists. So creating....");
				}
				try 
				{
					currentLine = passwordFileReader.readLine();
				} 
				catch (IOException e) 
				{
					System.out.println("HPPasswordFileParser:" + e);
					return;
				} //end of try 
			}
			else
			{
				int separatorIndex = currentLine.indexOf(UserNamePasswordSeparator);
					String userName;
					String password;
					if (separatorIndex >=0) { 
						userName = currentLine.substring(0, separatorIndex).trim();
						password = currentLine.substring(separatorIndex+1).trim();

						// Check for duplicate users and warn
						System.err.println("HPPasswordFileParser:User:"+userName);
						// Within one group the first entry for a user wins. The same user may
						// still appear in several groups.
						if(currentGroup.isUserPresent(userName) == false)
						{
							currentGroup.addUser(userName, password);
							System.out.println("HPPasswordFileParser:User:"+userName+" added....");
						}
						else
						{
							System.out.println("HPPasswordFileParser:User:"+userName+" already present...");
						}
					}
					try 
					{
						// read the next line the password file
						currentLine = passwordFileReader.readLine();
					} 
					catch (IOException e) 
					{
						System.out.println("HPPasswordFileParser:" + e);
						return;
					} //end of try 
				}
		}  // end of while
	} // end of method 

	/**
	 * Exact, case-sensitive match; returns the first group found, or null.
	 */
	Group getGroupWithName(String groupName)
	{
		Group group = null;
		for (int i = 0; i < groups.size(); i++) 
		{
			group = (Group)groups.elementAt(i);
			if(group.getGroupName().equals(groupName) == true)
			{
				return group;
			}
	
		}
		return null;
	}

	void addGroup(Group group)
	{
		groups.add(group);
	}

	boolean exists(String groupName)
	{
		for (int i = 0; i < groups.size(); i++) 
		{
			if(((Group)groups.elementAt(i)).getGroupName().equals(groupName)== true)
			{
				return true;
			}
	
		}
		return false;
	}



	/**
	 * Returns the name of the group the user belongs to, if the
	 * password matches the one in the password file.
	 * @param  userName is the user name
	 * @param password is the password for the user
	 * @return String the group name, or null if the user is unknown
	 *         or the password does not match
	 */
	
	public String getGroupNameFromUserPassword(String userName, String password)  
	{
		Group group = null;

		System.err.println("HPPasswordFileParser: user Name:"+userName);
		loadPasswordFileIfModified();
		// Groups are searched in file order, default first. The first entry with a matching user
		// name decides: a wrong password returns null even if a later group lists that user with
		// that password.
		for (int i = 0; i < groups.size(); i++) 
		{
			group = (Group)groups.elementAt(i);
			System.out.println("HPPasswordFileParser: GroupName:"+group.getGroupName());

			for (int j = 0; j < group.users.size(); j++) 
			{ 
				User user = (User)group.users.elementAt(j);
				if(user.getUserName().equals(userName) == true)
				{
					if (user.getPassword().equals(password) == true)
					{
						return group.getGroupName();
					}
					else
					{
						return null;
					}
					
				}
			}
		}
		return null;
	}

	class Group
	{
		String groupName = null;

		Vector users = new Vector(5, 2);

		/** 
       * Constructor.
       * @param  groupname to instantiate the group.
       */
		Group(String groupName) 
		{
			this.groupName =groupName;
		} 

		String getGroupName()
		{
			return groupName;
		}

		String getPassword(String userName)
		{
			for (int i = 0; i < users.size(); i++) 
			{
				if(((User)users.elementAt(i)).getUserName().equals(userName) ==true)
				{
					return ((User)users.elementAt(i)).getPassword();
				}
			}
			return null;
		}

		void addUser (String user, String password)
		{
			users.add(new User(user, password));
		}

		boolean isUserPresent(String userName)
		{
			for (int i = 0; i < users.size(); i++) 
			{
				if(((User)users.elementAt(i)).getUserName().equals(userName) ==true)
				{
					return true;
				}
	
			}
			return false;
		}
	}

	class User
	{
		String userName;
		String password;

		String getUserName()
		{
			return userName;
		}

		String getPassword()
		{
			return password;
		}

		User(String user, String password)
		{	
			this.userName = user;
			this.password = password;
		}

	}

   /**
     * This main method tests the password file parser..
     */

    public static void main(String args[])
    {    
        // Reads "passwords.txt" relative to the working directory and prints each group with its
        // user names.
        HPPasswordFileParser parser = new HPPasswordFileParser("passwords.txt");
		  
		Group group = null;  
		for (int i = 0; i < parser.groups.size(); i++) 
		{
			group = (Group)parser.groups.elementAt(i);
			System.out.println("GroupName:"+group.getGroupName());
	
			for (int j = 0; j < group.users.size(); j++) 
			{ 
				User user  = (User)group.users.elementAt(j);
				System.out.println("UserName:"+user.getUserName());
			}
		}
    }   
}
