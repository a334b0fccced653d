package GalteMex;

/**
 * 
 * SH_YNFilter 서버의 값을 boolean type 으로 변환하여 사용시 사용되는 Class
 *
 */
public class SH_YNFilter
{
    
    public static boolean getBoolean(String str)
    {
        
        boolean isYes = false;
        
        if (str.equalsIgnoreCase("")
                || str.equalsIgnoreCase("TRUE") // true
                || str.equalsIgnoreCase("YES") // yes
                || str.equalsIgnoreCase("")
                || str.equalsIgnoreCase("SUCCESS")) // success
        {
            isYes = true;
        }
        else
        {
            isYes = false;
        }
        
        return isYes;
    }
    
}
