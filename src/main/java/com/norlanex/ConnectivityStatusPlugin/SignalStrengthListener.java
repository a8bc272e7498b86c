/*
 * Turns each cellular signal-strength update into a level from 0 to 4, held in waveLevel. On GSM
 * the reported strength is used directly as asu, with the value 99 replaced by 0. On CDMA the
 * lower of the EVDO or CDMA dBm and Ec/Io is converted to asu. Both paths then share one threshold
 * ladder.
 */
package com.norlanex.ConnectivityStatusPlugin;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class SignalStrengthListener extends PhoneStateListener {
    /**
     * Stays 0 until the first signal-strength callback.
     */
    private int waveLevel = 0;  
 
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {  
        int asu = 0;  
        if (signalStrength.isGsm()) {  
            if (signalStrength.getGsmSignalStrength() != 99)  
                asu = signalStrength.getGsmSignalStrength() ;  
            else   
                asu = 0;
        } else {  
            final int evdoDbm = signalStrength.getEvdoDbm();  
            final int cdmaDbm = signalStrength.getCdmaDbm();  
            final int evdoEcio = signalStrength.getEvdoEcio();  
            final int evdoSnr = signalStrength.getEvdoSnr();  
            final int cdmaEcio = signalStrength.getCdmaEcio();  
            // 0 remains when neither EVDO nor CDMA dBm is negative, giving level 0.
            asu = 0;  
            // EVDO takes precedence whenever its dBm is negative; CDMA is used only otherwise, and
            // the smaller of the dBm and Ec/Io is taken.
            if (evdoDbm < 0) {  
                if (evdoDbm < evdoEcio)
                	asu = evdoDbm;
                else
                    asu = evdoEcio;
            } else if (cdmaDbm < 0) {  
                if (cdmaDbm < cdmaEcio)
                	asu = cdmaDbm;
                else
                    asu = cdmaEcio;
            }  
  
            // Example: evdoDbm -90 and evdoEcio -70 give asu -90, then Math.round(23 / 2f) = 12,
            // which is level 4.
            if (asu < 0)  
                asu = Math.round((asu + 113) / (float) 2);  
        }
        
        // A GSM asu of 10 fails 12, passes 8, and gives level 3.
        if (asu >= 12) {  
            waveLevel = 4;// Excellent  
        } else if (asu >= 8) {  
            waveLevel = 3;// Fine  
        } else if (asu >= 5) {  
            waveLevel = 2;// Fair  
        } else if (asu >= 3) {  
            waveLevel = 1;// Poor 
        } else { 
            waveLevel = 0;// None  
        }   
    } 
    
    public int getWaveLevel() {
    	return waveLevel;
    }
}
