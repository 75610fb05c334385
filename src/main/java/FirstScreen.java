/*
 * Runs a staged loading screen, then a counting sprite. While active, each update sets state 1 and
 * loads one asset chosen by progress (texture, digit strip, animator, MIDI music), with steps 4 to
 * 7 loading nothing, until progress 8 shows the content and starts the music. Once ready, update
 * steps animation slot 0 and counts ticks; otherwise it drops the images and the animator.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FirstScreen extends GameScreen {

   public Image    texture;
   public Image    digits;
   public Animator animator;
   public int      count;

   public FirstScreen(Host host) {
      super(host);
   }

   public void update() {
      if (active) {
         state = 1;
         switch (progress) {
            case 0: texture = loadImage("/texture.png"); break;
            case 1: digits = loadImage("/digits.png"); break;
            case 2:
               animator = new Animator("/sprite.bin");
               animator.setPosition(112, 152);
               animator.show(0);
               break;
            case 3: loadSound("/music.mid", "audio/midi"); break;
         }
         if (progress == 8) {
            showContent();
            play();
         } else
            progress++;
      } else if (ready) {
         animator.step(0);
         count++;
      } else {
         texture = null;
         digits = null;
         animator = null;
      }
   }

   public void drawContent(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      animator.draw(g, texture, 0, 0, 0);
      // A digit count of 0 draws just as many digits as count has, centred on x 120.
      drawNumber(g, digits, 120, 10, 8, 12, count, Graphics.HCENTER | Graphics.TOP, 0);
   }
}
