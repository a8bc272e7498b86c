/*
 * Callback for an activity result, given the request code, the result code and the returned
 * Intent.
 */
package com.norlanex.UtilityPlugin;

import android.content.Intent;

public interface IActionHandler
{
    Boolean Invoke(int requestCode, int resultCode, Intent data);
}
