/*
 * Lets plugins register and remove activity-result handlers on the host activity, keyed by a
 * plugin tag.
 */
package com.norlanex.UtilityPlugin;

public interface IUnityPlayerActivity {
    void AddOnActivityResultHandler(String pluginTag, IActionHandler handler);
    void RemoveOnActivityResultHandler(String pluginTag);
}
