/*
 * Stores string settings as one serialized HashMap in setting.dat, inside a folder named after the
 * package on external storage. readValue and writeValue both load the whole map through read.
 * writeValue then rewrites the complete file with the changed entry.
 */
package com.norlanex.UtilityPlugin;

import android.app.Activity;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

public class ExternalStorageUtility {

	/**
	 * Read-only media still counts as available, so reads can work where writes are refused.
	 */
	private boolean isAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	private boolean isWriteable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	private String getFileDir() {
		Activity activity = UnityPlayer.currentActivity;
		return Environment.getExternalStorageDirectory().getPath()
				+ "/" + activity.getPackageName() + "/";
	}

	private String getFilePath() {
		return getFileDir() + "/setting.dat";
	}

	/**
	 * A missing file, unavailable storage or any read failure yields an empty map, never null.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, String> read() {

		HashMap<String, String> hash = null;

		if (isAvailable()) {
			String sdFile = getFilePath();
			File file = new File(sdFile);
			if (file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(fis);
					ObjectInputStream ois = new ObjectInputStream(bis) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							// Only HashMap and String classes may be restored. Any other class, or
							// a proxy, throws; the catch logs it, and an empty map results.
							String name = desc.getName();
							if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
								throw new InvalidClassException(name);
							}
							return super.resolveClass(desc);
						}

						@Override
						protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
							throw new InvalidClassException("proxy");
						}
					};
					hash = (HashMap<String, String>) ois.readObject();
					ois.close();
					bis.close();
					fis.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	
		if(hash == null) {
			hash = new HashMap<String, String>();
		}
	
		return hash;
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String readValue(String key) {
		HashMap<String, String> hash = read();
		String r = hash.get(key);
		return r;
	}

	/**
	 * Returns true only after the file is written. An unreadable file reads as empty, so writing
	 * then replaces it with a map that holds just this key.
	 */
	public boolean writeValue(String key, String value) {

		boolean ret = false;

		if(isWriteable()) {

			HashMap<String, String> hash = read();

			try {
				String sdFile = getFilePath();
				File file = new File(sdFile);
				if (!file.exists()) {
					File dir = new File(getFileDir());
					// mkdir creates only the package folder under the storage root.
					dir.mkdir();
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file, false);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				ObjectOutputStream oos = new ObjectOutputStream(bos);

				hash.put(key ,value);

				oos.writeObject(hash);
				oos.close();
				bos.close();
				fos.close();
				ret = true;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}

}
