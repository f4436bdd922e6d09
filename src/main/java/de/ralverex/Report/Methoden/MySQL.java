/*
 * Holds one shared JDBC connection on MySQL port 3306 that PermissionsAPI queries; if connect
 * fails, con keeps its earlier value, which is null before any success.
 */
package de.ralverex.Report.Methoden;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MySQL {
    public static Connection con;

    public static void connect(String host,String database, String user, String password){
        try {
            con = DriverManager.getConnection("jdbc:mysql://" + host + ":" + 3306 + "/" + database, user, password);
            System.out.println("Connect");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
