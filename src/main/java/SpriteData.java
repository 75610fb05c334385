/*
 * Parses a binary sprite description and draws its frames. load reads, in order, two skipped
 * shorts, a table of image regions, a list of frames made of four-byte modules, and a list of
 * cells that pair frame ids with durations, then closes the stream. cellValue picks a frame id out
 * of a cell and drawFrame draws each module of that frame from the texture, so load must run
 * before either.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteData {

   public short regions[];
   public byte  frameOffsetX[];
   public byte  frameOffsetY[];
   public byte  cellCounts[];
   public byte  cellFlags[];
   public short cellExtras[];
   public byte  frames[][];
   public byte  cellData[][];

   public SpriteData() {
   }

   /** 
   * Loads the whole structure from the DataInputStream, and closes it 
   **/
   public final void load(DataInputStream dis) throws Exception 
   {  /* load a Sprite's data members */
      dis.readUnsignedShort(); // skipped
      dis.readUnsignedShort(); // skipped
      int regions_count = dis.readUnsignedShort(); /* four values per region: x, y, width, height */
      regions = new short[(regions_count << 2)];
      for (int i = 0; i < regions_count; i++) 
         for (int k = 0; k < 4; k++) 
            regions[(i << 2) + k] = (short) (dis.readByte() & 0x00FF);
      int frames_count = dis.readUnsignedShort();
      frameOffsetX = new byte[(frames_count << 2)];
      frameOffsetY = new byte[(frames_count << 2)];
      frames = new byte[frames_count][];
      for (int i = 0; i < frames_count; i++) {
         dis.readUnsignedByte(); // skipped
         int moduleCount = dis.readUnsignedByte();
         frames[i] = new byte[(moduleCount << 2)];
         // Each module is four bytes: region index, flip flags, then signed x and y offsets used
         // by drawFrame.
         dis.readFully(frames[i], 0, (moduleCount << 2));
         dis.readFully(frameOffsetX, (i << 2), 4);
         dis.readFully(frameOffsetY, (i << 2), 4);
      }
      int cells_count = dis.readUnsignedShort();
      cellCounts = new byte[cells_count];
      cellData = new byte[cells_count][];
      cellFlags = new byte[cells_count];
      cellExtras = new short[(cells_count << 2)];
      for (int i = 0; i < cells_count; i++) {
         int cellsize_withextras = dis.readUnsignedByte() & 0x00FF;
         int framesPerCell = dis.readUnsignedByte() & 0x00FF;
         cellCounts[i] = (byte) framesPerCell;
         cellData[i] = new byte[(framesPerCell << 1)];
         dis.readFully(cellData[i], 0, (framesPerCell << 1));
         cellFlags[i] = (byte) dis.readUnsignedByte();
         // The size byte counts the frame-count byte, the frame pairs and the flags byte, and what
         // remains is read as shorts. For size 10 with 2 frames, (10-1-4-1)>>1 gives 2 shorts.
         int extra_shorts_count = (cellsize_withextras - 1 - (framesPerCell << 1) - 1) >> 1;
         for (int k = 0; k < extra_shorts_count; k++) 
            cellExtras[(i << 2) + k] = (short) (dis.readShort() >> 8);
      }
      dis.close();
   }

   public final int cellValue(int cellId, int frameIndex) {
      if ((cellId < 0) || (cellId >= cellCounts.length))
         return -1;
      if ((frameIndex < 0) || (frameIndex >= cellCounts[cellId]))
         return -1;
      // Returns the frame id from the even byte of the pair, masked to 0 to 255. A result of -1
      // marks an out-of-range cell or frame.
      return (cellData[cellId][(frameIndex << 1)] & 0x00FF);
   }

   public final void drawFrame(Graphics g, Image texture, int x, int y, boolean flipx, boolean flipy, int id) {
      byte modules[] = frames[id];
      int size = modules.length;
      for (int i = 0; i < size; i += 4) 
      {
         int regionIndex = ((modules[i] & 0xFF) << 2);
         int flags = (modules[i + 1] & 0xFF); // 0 : None ; 1 : Horizontal ;  2 : Vertical ; 3 : both
         short regionX = regions[regionIndex];
         short regionY = regions[regionIndex + 1];
         short moduleW = regions[regionIndex + 2];
         short moduleH = regions[regionIndex + 3];
         boolean flip = ((flags & 1) != 0);
         flip = flipx ^ flip;
         boolean vflip = ((flags & 2) != 0);
         vflip = flipy ^ vflip;
         int dx = x, dy = y;
         dx = (flipx ? (dx - modules[i + 2]) : (dx + modules[i + 2]));
         dy = (flipy ? (dy - modules[i + 3]) : (dy + modules[i + 3]));
         // A mirrored region is drawn leftward from its anchor, so its width is subtracted. With x
         // 100, offset 10, width 16 and flipx set, dx becomes 74, covering 74 to 90, the mirror of
         // 110 to 126.
         dx -= (flip ? moduleW : 0);
         dy -= (vflip ? moduleH : 0);
         g.drawRegion(texture, regionX, regionY, moduleW, moduleH, flipTransform(flip, vflip), dx, dy, Graphics.TOP | Graphics.LEFT);
      }
   }

    private static int flipTransform(boolean flip, boolean vflip){
        // A vertical-only flip maps to TRANS_MIRROR_ROT180, since a mirror plus a half turn flips
        // top to bottom.
        return !flip && !vflip ? Sprite.TRANS_NONE :
               flip && !vflip ? Sprite.TRANS_MIRROR :
               !flip && vflip ? Sprite.TRANS_MIRROR_ROT180 :
               Sprite.TRANS_ROT180;
    }
}
