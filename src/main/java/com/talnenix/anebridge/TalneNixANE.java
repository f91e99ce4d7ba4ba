/*
 * Extension entry point for the AIR runtime: each createContext call, whatever the extId, returns
 * a fresh ANEContext.
 */
package com.talnenix.anebridge;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class TalneNixANE implements FREExtension {
   public void initialize() {
   }

   public FREContext createContext(String extId) {
      return new ANEContext();
   }

   public void dispose() {
   }
}
