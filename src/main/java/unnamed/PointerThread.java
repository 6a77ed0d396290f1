package unnamed;

public final class PointerThread extends Thread {
   
   // once armed, waits one tick and then asks the current browser screen to load suggestions
   
   private volatile int countdown;
   private volatile boolean armed;
   
   public final void run() {
      try {
         while(true) {
            if(armed) {
               if(countdown > 0) {
                  countdown--;
               } else {
                  // Cleared before the load, so a call to arm() during the load is kept.
                  armed = false;
                  Page page;
                  // Fires only if the current page is a BrowserScreen at that moment; otherwise
                  // the request is dropped.
                  if((page = ScreenManager.instance.currentPage) instanceof BrowserScreen) {
                     ((BrowserScreen) page).loadSuggestions();
                  }
               }
            }
            Thread.sleep(500L);
            Thread.yield();
         }
      } catch(InterruptedException e) {
         return;
      }
   }
   
   /**
    * Calling this again restarts the delay, so suggestions load 0.5 to 1 s after the last call.
    */
   public final void arm() {
      armed = true;
      countdown = 1;
   }
}
