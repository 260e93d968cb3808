/*
 * Holds per-frame layout read from a binary stream and draws one frame by clipping to its
 * rectangle and drawing the whole sheet image shifted beneath it. Each frame has an origin inside
 * the frame box, a size, a sheet index choosing one of up to three images from setImage, and an
 * anchor giving its place on that sheet. Screen size is copied into static fields shared by all
 * instances. load must run before any frame lookup, since the arrays start null.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2 {
  public static int screenWidth=0;
  public static int screenHeight=0;
  public int frameWidth=0;
  public int frameHeight=0;
  private Image image0=null;
  private Image image1=null;
  private Image image2=null;
  private int frameCount=0;
  public short originX[]=null;
  public short originY[]=null;
  public short widths[]=null;
  public short heights[]=null;
  private short imageIndex[]=null;
  public short anchorX[]=null;
  public short anchorY[]=null;
  private boolean flipEnabled=true;
  private boolean clipEnabled=true;
  /**
   * Sprite class. Handles animation data.
   *
   */
  public Sprite2() {
    // These fields are static, so the most recently constructed sprite sets the screen size for
    // every instance.
    screenWidth=GameController.screenWidth;
    screenHeight=GameController.screenHeight;
  }
  
  /**
   * Sets the image asset
   */
  public void setImage(int pos,Image image){
    if(pos==0) image0=image;
    else if(pos==1) image1=image;
    else if(pos==2) image2=image;
  }
  
  /**
   * Returns the image frame is using
   */
  public Image getImage(int frame){
    // Any sheet index other than 0 or 1 gives image2.
    short position=imageIndex[frame];
    if(position==0)
      return image0;
    else if(position==1)
      return image1;
    else return image2;
  }
  
  /**
   * Returns the tallest frame on the given sheet, or 0 if no frame uses it.
   */
  public int getMaxHeight(int position){
    short maximum=0;
    for(int i=0;i<imageIndex.length;i++){
      if(imageIndex[i]==position){
        if(heights[i]>maximum) maximum=heights[i];
      }
    }
    return maximum;
  }
  
  public int widthAt(int index){
    return widths[index];
  }
  
  
  /**
   * The layout is three ints (frame count, width, height) then seven ints per frame, each narrowed
   * to short. A read failure is only printed, leaving unread entries zero.
   */
  public void load(DataInputStream in){
    
    try{
      frameCount=in.readInt();
      frameWidth=in.readInt();
      frameHeight=in.readInt();
      originX=new short[frameCount];
      originY=new short[frameCount];
      widths=new short[frameCount];
      heights=new short[frameCount];
      imageIndex=new short[frameCount];
      anchorX=new short[frameCount];
      anchorY=new short[frameCount];
      for(int i=0;i<frameCount;i++){
        originX[i]=(short)in.readInt();
        originY[i]=(short)in.readInt();
        widths[i]=(short)in.readInt();
        heights[i]=(short)in.readInt();
        imageIndex[i]=(short)in.readInt();
        anchorX[i]=(short)in.readInt();
        anchorY[i]=(short)in.readInt();
      }
    }catch(Throwable e){
      System.out.println("Exception loading image data" + e);
    }
    // The stream is closed whether the read ended or failed.
    try{
      in.close();
    }catch(Exception e){}
  }
  
  public int getDrawX(int x,int index,boolean mirror){
    int retX=0;
    if(flipEnabled){
      // Mirroring moves the origin to the other side: frame width 40, origin 5 and width 10 give
      // x+5 normally and x+25 mirrored.
      if(mirror)
        return (x+frameWidth-originX[index]-widths[index]);
      else retX=x+originX[index];
    }else retX=x;
    return retX;
  }
  
  public int getDrawY(int y,int index){
    return y+originY[index];
  }
 
  
  public void draw(Graphics g, int index,int x,int y,boolean mirror) {
	  short offsetX = anchorX[index];
	  short offsetY = anchorY[index];
	  short width = widths[index];
	  short height = heights[index];
	  int drawX = getDrawX(x, index, mirror);
	  int drawY = getDrawY(y, index);
	  Image img = getImage(index);
	  // Shifting the sheet by the anchor puts its anchored region under the clip rectangle.
	  int imageX = drawX - offsetX;
	  int imageY = drawY - offsetY;
	
	   g.setClip(drawX, drawY, width, height);
	  // drawImage is skipped when the rectangle lies wholly off screen.
	  if (drawX < screenWidth && drawY < screenHeight) {
	    if (drawX > -width && drawY > -height) {
	      g.drawImage(img, imageX, imageY, Graphics.TOP | Graphics.LEFT);
	    }
	  }
	   // The clip is reset to the full screen, not to whatever the caller had set.
	   if (clipEnabled) {
		   g.setClip(0, 0, screenWidth, screenHeight);
	   }
	}
  
  public final int getFrameCount(){return frameCount;}
  public int getFrameWidth(){return frameWidth;}
  public int getFrameHeight(){return frameHeight;}
}
