/*
 * Hosts the full-screen canvas that paints the current page, passes key and pointer input to it,
 * and animates kinetic scrolling after a flick. Drag events build up a scroll velocity and a time
 * window. On release, a quick drag sets flinging, and each later render() call applies the
 * velocity through scrollBy and decays it until the velocity drops to 0.8 or below, the window
 * runs out, or the page stops scrolling. When a FindBar touch handler is set, it sees each pointer
 * event first. Unless that handler consumes the event, each input method ends by requesting a
 * repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class CanvasHost extends GameCanvas implements Fonts {
   
   private ScreenManager screens;
   public int width;
   public int height;
   private boolean pressed;
   private int pressX;
   private int pressY;
   private int lastX;
   private int lastY;
   private long pressTime;
   private long releaseTime;
   private boolean dragged;
   private boolean scrolling;
   /**
    * Milliseconds after release during which a fling keeps running; each drag step adds 300 ms per
    * pixel of vertical movement, so a 10 px step adds 3000 ms.
    */
   private float flingWindow;
   /**
    * Scroll step per frame, with the same sign as the scrollBy argument used while dragging.
    */
   private float scrollVelocity;
   private boolean flinging;
   private int frameMillis;
   private FindBar touchHandler;
   private boolean mapKeys;
   
   CanvasHost(ScreenManager screens) {
      // False keeps key events flowing to keyPressed and the other key methods instead of
      // suppressing them.
      super(false);
      this.screens = screens;
      super.setFullScreenMode(Settings.fullScreen);
      width = super.getWidth();
      height = super.getHeight();
      if(!super.hasPointerEvents()) {
         screens.noPointerSupport();
      }
      mapKeys = Platform.usesAlternateKeyCodes();
      render();
   }
   
   public final void render() {
      Graphics graphics = super.getGraphics();
      width = super.getWidth();
      height = super.getHeight();
      graphics.setColor(ScreenManager.getColor(1));
      graphics.fillRect(0, 0, width, height);
      Page page = screens.currentPage;
      long startMillis = System.currentTimeMillis();
      if(page != null) {
         int viewHeight = height;
         // A fling is applied only while animation is on, the finger is up, and a press was
         // followed by a later release.
         if(!screens.suspended 
               && screens.scrollAnimating 
               && (!scrolling) 
               && (releaseTime - pressTime) > 0L) {
            // scale the fling step when frames take longer than ~33 ms
            float scale = (screens.frameDelay > 33)? (screens.frameDelay / 33.0F) : 1.0F;
            if(flinging 
                  && Math.abs(scrollVelocity) > 0.8F 
                  && (System.currentTimeMillis() - releaseTime) < flingWindow) {
                  if(page.scrollBy((int) (scrollVelocity * scale))) {
                     scrollVelocity *= 0.967F;
                     // Slow frames both lengthen the step and decay the velocity once per missed
                     // frame. For example, frameDelay 66 gives scale 2.0, a doubled step, and two
                     // 0.967 decays.
                     if(scale >= 2.0F) {
                        int steps = (int) scale - 1;
                        for(int step = 0; step < steps; step++) {
                           scrollVelocity *= 0.967F;
                        }
                     }
                  } else {
                        scrollVelocity = 0.0F;
                        screens.scrollAnimating = false;
                  }
            } else {
               scrollVelocity = 0.0F;
                  screens.scrollAnimating = false;
            }
         }
         try {
            page.paintScreen(graphics, width, viewHeight);
         } catch(Error e) {}
      }
      if(Settings.showDebugInfo) {
         graphics.setFont(Fonts.font);
         // Shows frameDelay, the previous flush time and this frame's paint time.
         String info = screens.frameDelay + " " + frameMillis + " " + (int) (System.currentTimeMillis() - startMillis);
         int fontHeight = Fonts.fontHeight;
         int textY = height - fontHeight - 1;
         // Four black copies offset by one pixel sit behind the final colored copy and form an
         // outline.
         graphics.setColor(0);
         graphics.drawString(info, 2, textY, 0);
         graphics.drawString(info, 0, textY, 0);
         graphics.drawString(info, 1, textY - 1, 0);
         graphics.drawString(info, 1, textY + 1, 0);
         graphics.setColor(43520);
         graphics.drawString(info, 1, textY, 0);
      }
      long flushStartMillis = System.currentTimeMillis();
      flushGraphics();
      frameMillis = (int) (System.currentTimeMillis() - flushStartMillis);
   }
   
   public final void pointerPressed(int x, int y) {
      if(touchHandler != null && touchHandler.handlePress(x, y)) {
         return;
      } else {
         screens.onPointerDown();
         pressed = true;
         pressX = x;
         lastX = x;
         pressY = y;
         lastY = y;
         pressTime = System.currentTimeMillis();
         dragged = false;
         flinging = false;
         flingWindow = 0.0F;
         scrolling = false;
         screens.requestRepaint();
      }
   }
   
   public final void pointerReleased(int x, int y) {
      if(touchHandler != null && touchHandler.handleRelease(x, y)) {
         return;
      } else {
         lastX = x;
         lastY = y;
         // Stored for render(), which measures the fling window from this moment.
         int elapsed = (int) ((releaseTime = System.currentTimeMillis()) - pressTime);
         int dx = Math.abs(x - pressX);
         int dyDelta;
         int dy = Math.abs(dyDelta = y - pressY);
         if(pressed) {
            Page page;
            if((page = screens.currentPage) != null) {
               // Every release reaches the page before it is classified as a fling, tap or short
               // swipe.
               page.handlePointer(x, y);
            }
            if(dragged) {
               if(elapsed < 200) {
                  // Only a quick drag that really scrolled vertically keeps its velocity as a
                  // fling.
                  flinging = scrolling;
                  screens.scrollAnimating = true;
               } else {
                  flinging = false;
               }
            } else if(dx <= 6 && dy <= 6) {
               if((page = screens.currentPage) != null) {
                  page.onPointer(x, y, elapsed);
               }
            } else if(elapsed < 200 && dx < 12 && page != null) {
               page.scrollBy(dyDelta);
            }
            scrolling = false;
            pressed = false;
         }
         screens.requestRepaint();
      }
   }  
   public final void pointerDragged(int x, int y) {
      if(touchHandler != null && touchHandler.handleDrag(x, y)) {
         return;
      } else {
         Page page;
         if((page = screens.currentPage) != null) {
            int dx = Math.abs(pressX - x);
            int dy = Math.abs(pressY - y);
            int mx = lastX - x, my = lastY - y, absMx = Math.abs(mx);
            // A step counts as vertical scrolling only while its horizontal part stays under 16
            // px.
            if(Math.abs(my) > 0 && absMx < 16) {
               scrolling = true;
               flingWindow += Math.abs(my) / 8.0F * 2400.0F;
               float step = -my / 2.5F;
               // A change of direction drops the built-up velocity so the fling follows the newest
               // motion.
               if((scrollVelocity > 0.0F && step < 0.0F) 
                     || (scrollVelocity < 0.0F && step > 0.0F)) {
                  scrollVelocity = 0.0F;
               }
               // Above 60, both the velocity and the new step are damped, which limits how fast
               // repeated drags can speed up a fling.
               if(Math.abs(scrollVelocity) > 60.0F) {
                  scrollVelocity = (float) (scrollVelocity * 0.95);
                  step = (float) (step * 0.8);
               }
               scrollVelocity += step;
               page.scrollBy(-my);
            }
            // Moving more than 1 px from the press point marks a drag, which turns the later
            // release into a fling candidate instead of a tap.
            if(dy > 1 || dx > 1) {
               dragged = true;
               screens.scrollAnimating = true;
            }
         }
         lastX = x;
         lastY = y;
         screens.requestRepaint();
      }
   }
   
   public final void keyPressed(int keyCode) {
      int mapped = mapKeyCode(keyCode);
      Page page;
      if((page = screens.currentPage) != null) {
         try {
            page.handleKey(mapped);
         } catch(Exception e) {}
      }
      screens.requestRepaint();
   }
   
   public final void keyReleased(int keyCode) {
      int mapped = mapKeyCode(keyCode);
      Page page;
      if((page = screens.currentPage) != null) {
         try {
            page.keyReleased(mapped);
         } catch(Exception e) {}
      }
      screens.requestRepaint();
   }
   
   public final void keyRepeated(int keyCode) {
      int mapped = mapKeyCode(keyCode);
      Page page;
      if((page = screens.currentPage) != null) {
         try {
            page.keyRepeated(mapped);
         } catch(Exception e) {}
      }
      screens.requestRepaint();
   }
   
   protected final void sizeChanged(int width, int height) {
      this.width = width;
      this.height = height;
      // screens can still be null if this is called before the constructor assigns it.
      if(screens != null) {
         screens.requestRepaint();
      }
   }
   
   private int mapKeyCode(int code) {
      // Codes -21 and -22 are always rewritten; the table below applies only when Platform reports
      // alternate key codes, and other codes pass through unchanged.
      if(code == -21) {
         return -6;
      } else if(code == -22) {
         return -7;
      } else {
         if(mapKeys) {
            switch(code) {
            case -8:
            case 8:
               return -5;
            case 1:
               return -1;
            case 2:
               return -3;
            case 5:
               return -4;
            case 6:
               return -2;
            case 111:
            case 112:
               return -7;
            case 113:
               return -6;
            default:
               break;
            }
         }
         return code;
      }
   }
   
   public final void hideNotify() {
   }
   
   public final void showNotify() {
      // Same guard as in sizeChanged, for calls that arrive before the constructor assigns
      // screens.
      if(screens == null) {
         return;
      } else {
         screens.requestRepaint();
         if(screens.currentPage != null) {
            screens.currentPage.onShow();
         }
      }
   }
   
   /**
    * Passing null removes the handler, so the canvas handles all pointer events itself again.
    */
   public final void setTouchHandler(FindBar touchHandler) {
      this.touchHandler = touchHandler;
   }
}
