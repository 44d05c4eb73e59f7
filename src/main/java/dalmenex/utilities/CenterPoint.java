/*
 * Static screen helpers: a top-left point that centers a frame on the default screen, and the
 * current mouse pointer location.
 */
package dalmenex.utilities;

import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;

/* 
 * CenterPoint.java
 * Is meant as a utility class that has
 * various functions that should be 
 * static. 
*/
public class CenterPoint 
{
  public static Point getShowLocationPoint(int frameWidth, 
    int frameHight)
  {
    Dimension screenSize = Toolkit.getDefaultToolkit()
      .getScreenSize();
    // The halves use integer division, so an 800x600 frame on a 1920x1080 screen gives (960-400,
    // 540-300) = (560, 240).
    int x = screenSize.width / 2;
    x -= frameWidth / 2;
    int y = screenSize.height / 2;
    y -= frameHight / 2;
    return new Point(x, y);
  }
  
  public static Point getMousePosition()
  {
    return new Point(MouseInfo.getPointerInfo().getLocation());
  }
}
