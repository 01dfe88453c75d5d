package org.garvenex.pac3.DroidEye;

import android.content.Context;
import android.os.Vibrator;

public class Vibracio {
  //Objecte requerit funció Vibrator 
  Context mContext;
  Vibrator vib;

  //Haptic
  boolean mStateHaptic=true;
  
  //Temps de vibració en mil·lisegons

  
  int punt=50; //temps en mil·lisegons
  int guio=200;//temps en mil·lisegons
  int pausa_curta=100; //temps en mil·lisegons
  int pausa_mitja=200; //temps en mil·lisegons
  int pausa_llarga=500;//temps en mil·lisegons
  /**
   * The first entry is the delay before starting, then on and off times alternate in ms. The
   * arrays copy the durations at construction, so changing punt or guio later has no effect on
   * them.
   */
  long  pattern_Proces[] = {0,punt,pausa_curta,punt,pausa_mitja,guio,pausa_curta,punt,pausa_mitja,punt,pausa_curta,
          punt,pausa_mitja,guio,pausa_curta,punt, pausa_curta,
          guio ,pausa_curta,punt,pausa_mitja, punt,pausa_curta,
          punt,pausa_llarga};
  long pattern_P1[] = {0,punt,pausa_curta,guio,pausa_curta,guio,pausa_curta,
          guio,pausa_curta,guio,pausa_llarga};
  long pattern_P2[] = {0,punt,pausa_curta,punt,pausa_curta,guio,pausa_curta,
          guio,pausa_curta,guio,pausa_llarga};
  /**
   * A single 200 ms pulse followed by 500 ms of silence.
   */
  long patternC[] = {0,guio,pausa_llarga};
  public Vibracio(Context context) {
    //*Object for require Vibrator
    mContext = context;
    vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    
  }

  /*Comença processat*/
  public void Inici_proces () {
	  // A repeat index of -1 plays the pattern once. Every pattern call is silent while haptics
	  // are off.
	  if (mStateHaptic) vib.vibrate( pattern_Proces, -1); 
  }
  /*Pas1 */
  public void Pas1 () {
	  if (mStateHaptic) vib.vibrate( pattern_P1, -1);
  }  
  /*Pas2 */
  public void Pas2 () {
	  if (mStateHaptic) vib.vibrate( pattern_P2, -1); 
  }
  /*Cancelar */
  public void cancelar() {
	  if (mStateHaptic) vib.vibrate( patternC, -1); 
  }
  
  /*Set Status de Haptic*/
  public void StateHaptic (boolean StateHaptic) {
	  mStateHaptic = StateHaptic;
  }
  
}
