package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

// The result of a view
public interface av {
	/**
	 * resultCode is 2 on success, 1 on error, 0 on cancel; extras may be null.
	 */
	void a(int resultCode, Intent intent, Bundle extras);
}
