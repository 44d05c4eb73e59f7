/*
 * Color chooser tab showing a 5 by 10 grid of 50 clickable swatches filled from a given list of
 * colors. Clicking a swatch sets the chooser's selected color to that swatch's background.
 */
package dalmenex.utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class EaatColorPanel extends AbstractColorChooserPanel{

    private ArrayList<Color> colors;
    private ColorPanel previous[];

    public EaatColorPanel(ArrayList<Color> colors)
    {
        this.colors = colors;
    }

    @Override
    public void updateChooser()
    {

    }

    @Override
    protected void buildChooser()
    {
        // The array's length of 50 sets the swatch count; colors are taken in list order, slots
        // past the end of the list are white, and list entries beyond 50 are not shown.
        previous = new ColorPanel[50];
        // Five rows of ten with 5-pixel gaps hold exactly the 50 swatches.
        this.setLayout(new GridLayout(5, 10, 5, 5));
        for(int i=0;i<previous.length;i++)
        {

            if(colors!=null && !colors.isEmpty() && i<colors.size())
            {
                ColorPanel p = new ColorPanel(colors.get(i));
                add(p);
            }
            else
            {
                ColorPanel p = new ColorPanel(Color.WHITE);
                add(p);
            }
        }
    }

    @Override
    public String getDisplayName()
    {
        return "Previously Used Colors";
    }

    @Override
    public Icon getSmallDisplayIcon()
    {
        return null;
    }

    @Override
    public Icon getLargeDisplayIcon()
    {
        return null;
    }

    /**
     * A single square swatch with a 30-pixel preferred size, painted in its color.
     */
    private class ColorPanel extends JPanel
    {
        private Color color;

        public ColorPanel(Color color)
        {
            this.color = color;
            setPreferredSize(new Dimension(30, 30));
            setBackground(this.color);
            this.addMouseListener(new MouseAdapter()
            {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // The background is the color given at construction, so the selection model
                // receives exactly that color.
                EaatColorPanel.this.getColorSelectionModel().setSelectedColor(ColorPanel.this.getBackground());
            }
            });
        }
    }
    
    private void initComponents()        
    {
        setName("Form");
        setLayout(new java.awt.GridLayout(10, 5));
    }

}
