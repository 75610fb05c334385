/*
 * Starts the game as a MIDlet. The first startApp builds FirstScreen and a full-screen canvas that
 * hands painting to it, then a thread updates and repaints about every 100 ms. Later startApp
 * calls resume the music only once the content shows (state 2).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Host extends MIDlet implements Runnable {

   public GameScreen screen;
   public Canvas     canvas;
   public Thread     loop;

   protected void startApp() {
      if (screen == null) {
         screen = new FirstScreen(this);
         canvas = new Canvas() {
            protected void paint(Graphics g) {
               screen.render(g);
            }
         };
         canvas.setFullScreenMode(true);
         Display.getDisplay(this).setCurrent(canvas);
         screen.start();
         loop = new Thread(this);
         loop.start();
      } else if (screen.state == 2)
         screen.play();
   }

   protected void pauseApp() {
      screen.pause();
   }

   protected void destroyApp(boolean unconditional) {
      // Clearing loop ends run's while test; joining first lets the current update finish before
      // reset clears the screen.
      Thread running = loop;
      loop = null;
      try {
         if (running != null)
            running.join();
      } catch (InterruptedException e) {
      }
      if (screen != null)
         screen.reset();
   }

   public void run() {
      while (loop == Thread.currentThread()) {
         screen.update();
         canvas.repaint();
         try {
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }
   }
}
