package app.dialer.callmode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Numbers that must go through the phone's own dialer instead of SIP: emergency numbers and
 * MMI/USSD codes such as *#06# or *100#.
 */
public class NativeNumbers {

    private static final Set<String> EMERGENCY = new HashSet<String>(Arrays.asList("112", "911", "999", "000", "110", "118", "119", "08"));

    public static boolean isNativeNumber(String number) {
        if (number == null) {
            return false;
        }
        String n = number.replaceAll("[ ()-]", "");
        return EMERGENCY.contains(n) || n.matches("[*#][0-9*#]*#");
    }
}
