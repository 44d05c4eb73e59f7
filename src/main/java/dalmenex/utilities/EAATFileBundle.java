/*
 * Locates the files of an unpacked folder: the shapes and icons subfolders plus the prm, iPrm,
 * amCanvas and cmCanvas files. If index.conf exists, file names and the optional samples and
 * existence settings come from it; otherwise files are found by name suffix. The getters return
 * null for any of the four files not found, and deleteFolder removes the folder along with its
 * contents.
 */
package dalmenex.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class EAATFileBundle 
{
  private File prm, amCanvas, conf, iprm, cmCanvas, shapes, icons, tempFolder;
  /**
   * Both stay -1 unless index.conf supplies the samples or existence key.
   */
  private int samples = -1;
  private int existenceActivated = -1;
  
  public EAATFileBundle(File tempFolder) 
  {
    this.tempFolder = tempFolder;
    shapes = new File(tempFolder.getAbsolutePath() + "/shapes");
    icons = new File(tempFolder.getAbsolutePath() + "/icons");
    conf = new File(tempFolder.getAbsolutePath() + "/index.conf");
    // Without index.conf every entry in the folder is checked, and when several entries share a
    // suffix the last one listed wins.
    if(!conf.exists())
    {
      for(File f: tempFolder.listFiles())
      {
        if(f.getName().endsWith(".prm"))
        {
          prm = f;
        }
        else if(f.getName().endsWith(".iPrm"))
        {
          iprm = f;
        }
        else if(f.getName().endsWith(".amCanvas"))
        {
          amCanvas = f;
        }
        else if(f.getName().endsWith(".cmCanvas"))
        {
          cmCanvas = f;
        }
        else if(f.getName().endsWith("shapes"))
        {
          shapes = f;
        }
        else if(f.getName().endsWith("icons"))
        {
          icons = f;
        }
      }
    }
    else
    {
      try
      {
        Properties props = new Properties();
        try (FileInputStream fileInputStream = new FileInputStream(conf)) {
          props.load(fileInputStream);
        }
        String prmFileName = props.getProperty("prm");
        String amCanvasFileName = props.getProperty("amCanvas");
        String iprmFileName = null;
        String cmCanvasFileName = null;
        // The value must be a decimal integer, or parseInt throws NumberFormatException, which
        // leaves the constructor because only IOException is caught.
        if(props.get("samples") != null)
          this.samples = Integer.parseInt(props.get("samples").toString());
        if(props.get("existence") != null)
          this.existenceActivated = Integer.parseInt(props.get("existence").toString());
        if(props.get("iPrm") != null)
          iprmFileName = props.get("iPrm").toString();
        if(props.get("cmCanvas") != null)
          cmCanvasFileName = props.get("cmCanvas").toString();
        // Names resolve relative to tempFolder, and a missing or empty value leaves that file null.
        if(prmFileName != null && !prmFileName.equals(""))
          prm = new File(tempFolder.getAbsolutePath() + "/" + prmFileName);
        if(iprmFileName != null && !iprmFileName.equals(""))
          iprm = new File(tempFolder.getAbsolutePath() + "/" + iprmFileName);
        if(amCanvasFileName != null && !amCanvasFileName.equals(""))
          amCanvas = new File(tempFolder.getAbsolutePath() + "/" + amCanvasFileName);
        if(cmCanvasFileName != null && !cmCanvasFileName.equals(""))
          cmCanvas = new File(tempFolder.getAbsolutePath() + "/" + cmCanvasFileName);
      }
      catch(IOException ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  public File getAmCanvas()
  {
    return this.amCanvas;
  }
  
  public File getCmCanvas()
  {
    return this.cmCanvas;
  }
  
  public File getConf()
  {
    return this.conf;
  }
  
  public File getIcons()
  {
    return this.icons;
  }
  
  public File getIprm()
  {
    return this.iprm;
  }
  
  public File getPrm()
  {
    return this.prm;
  }
  
  public File getShapes()
  {
    return this.shapes;
  }
  
  public File getTempFolder()
  {
    return this.tempFolder;
  }
  
  public int getExistenceActivated()
  {
    return this.existenceActivated;
  }
  
  public int getSamples()
  {
    return samples;
  }
  
  /**
   * The contents of shapes and icons are deleted first because File.delete cannot remove a
   * non-empty directory; after that come every top-level entry and then the folder itself, and
   * delete results are ignored.
   */
  public void deleteFolder()
  {
    if(this.tempFolder == null || !this.tempFolder.exists() || !this.tempFolder.isDirectory())
      return;
    if(shapes != null && shapes.exists())
       for(File f: shapes.listFiles())
          if(f != null && f.exists())
            f.delete();
    if(icons != null && icons.exists())
      for(File f: icons.listFiles())
         if(f != null && f.exists())
           f.delete();
    for(File f: this.tempFolder.listFiles())
       if(f != null && f.exists())
         f.delete();
    this.tempFolder.delete();
  }
}
