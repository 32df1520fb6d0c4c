/*
 * Shows toasts but suppresses a repeat of the same message within two seconds, using static state
 * shared by all callers.
 */
package com.seldara.bigant.utilites;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private static String oldMsg;  
    private static long time;  
    // Shows the toast, but repeats the same message only after two seconds.
    public static void showToast(Context context, String s, int duration){  
        if(!s.equals(oldMsg)){  
            Toast.makeText(context, s, duration).show();  
            time=System.currentTimeMillis();  
        }else if(System.currentTimeMillis()-time>2000){  
            Toast.makeText(context, s, duration).show();  
            time=System.currentTimeMillis();  
        }  
        oldMsg = s;  
    }  
}
