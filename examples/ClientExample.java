/*
 * Sets up a small data set on a CIMOM, then lists it. main checks its four arguments, opens one
 * XML handle to the given host and port with root/example as its namespace, and authenticates. It
 * then passes the handle to create before enumerating Example_Disk. create works in a fixed order
 * (namespace, then class, then instances), and each step accepts a result that already exists;
 * property builds the typed, unqualified properties that the class declares.
 */
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt32;
import org.ralraria.wbemcmd.cimom.CIMOMHandleXML;

/**
 * Talks to a CIMOM over HTTP: creates the namespace root/example, the class Example_Disk in it
 * and two instances, then enumerates the instances and prints them. What already exists from
 * an earlier run is left as it is.
 *
 * java -cp target/cimom-1.0.jar examples/ClientExample.java host port user password
 */
public class ClientExample {
    static final String NS = "root/example";

    public static void main(String[] args) throws Exception {
        // Any other argument count prints the usage line and exits with status 2 before any
        // connection is made.
        if (args.length != 4) {
            System.err.println("usage: ClientExample host port user password");
            System.exit(2);
        }
        CIMOMHandleXML handle = new CIMOMHandleXML(
            new CIMNameSpace("http://" + args[0] + ":" + args[1], NS));
        // The credentials are set before create sends its first request.
        handle.authenticate(args[2], args[3]);
        try {
            create(handle);
            CIMObjectPath diskPath = new CIMObjectPath("Example_Disk", NS);
            Enumeration e = handle.enumInstances(diskPath, true, false, false, false, null);
            while (e.hasMoreElements())
                System.out.print(e.nextElement());
        } finally {
            // Runs whether create or the enumeration threw, so the handle is closed on those paths
            // too.
            handle.close();
        }
    }

    static void create(CIMOMHandleXML handle) throws CIMException {
        try {
            handle.createNameSpace(new CIMNameSpace(null, NS));
            System.out.println("created namespace " + NS);
        } catch (CIMException e) {
            // Only an already-exists error is swallowed, so a rerun goes on to the class; any
            // other error leaves main through its finally block.
            if (!e.getID().equals(CIMException.CIM_ERR_ALREADY_EXISTS))
                throw e;
        }

        CIMClass disk = new CIMClass();
        disk.setName("Example_Disk");
        // Type code 9 is string in CIMDataType; the Key qualifier below has a boolean value (code
        // 10) and marks Name as the key.
        CIMProperty name = property("Name", 9);
        name.addQualifier(new CIMQualifier("Key",
            new CIMValue(Boolean.TRUE, CIMDataType.getPredefinedType(10))));
        disk.addProperty(name);
        // Code 5 is uint32, which matches the UnsignedInt32 values set on each instance.
        disk.addProperty(property("SizeMB", 5));
        CIMObjectPath diskPath = new CIMObjectPath("Example_Disk", NS);
        try {
            handle.createClass(diskPath, disk);
            System.out.println("created class Example_Disk");
        } catch (CIMException e) {
            if (!e.getID().equals(CIMException.CIM_ERR_ALREADY_EXISTS))
                throw e;
        }

        // the instances are built from the class as the server has it
        disk = handle.getClass(diskPath, false);
        String[] names = { "sda", "sdb" };
        // Paired with names by index: sda gets 512000 and sdb gets 1024000.
        long[] sizes = { 512000, 1024000 };
        for (int i = 0; i < names.length; i++) {
            // Each pass starts a new instance from the properties of the class as it was fetched
            // from the server.
            CIMInstance ci = disk.newInstance();
            ci.setProperty("Name", new CIMValue(names[i], CIMDataType.getPredefinedType(9)));
            ci.setProperty("SizeMB", new CIMValue(new UnsignedInt32(sizes[i]),
                                                  CIMDataType.getPredefinedType(5)));
            try {
                System.out.println("created " + handle.createInstance(diskPath, ci).getLocalPath());
            } catch (CIMException e) {
                if (!e.getID().equals(CIMException.CIM_ERR_ALREADY_EXISTS))
                    throw e;
            }
        }
    }

    static CIMProperty property(String name, int type) {
        CIMProperty p = new CIMProperty(name);
        p.setType(CIMDataType.getPredefinedType(type));
        return p;
    }
}
