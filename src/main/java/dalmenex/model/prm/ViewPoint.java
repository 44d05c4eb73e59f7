/*
 * Holds a named selection of PRM classes and reference slots, together with the subset of each
 * selected class's attributes that is shown. The class-to-attribute table is the central state:
 * the constructors and setPrmClasses fill it, getPrmClasses and isPrmClassAllowed read its keys,
 * and the showable-attribute methods read or rewrite the lists stored under those keys. Viewpoints
 * sort by name through compareTo, and the stackHolder, concern and purpose strings are plain text
 * kept alongside.
 */
package dalmenex.model.prm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class ViewPoint implements Comparable<ViewPoint>

{
    /* *******************************************************************************************
     * FIELDS
     * ****************************************************************************************
     */

    private String name;
    
    /**
     * This is the caller's list object, not a copy. setReferences clears and refills this same
     * object, so the list passed to the constructor changes with it. getReferences hands out
     * copies.
     */
    private ArrayList<ReferenceSlot> references;
    
    /**
     * Stays false unless the seven-argument constructor sets it.
     */
    private boolean viewRelated;
    
    /**
     * Keys are the classes allowed in this viewpoint, and each value is the list of attributes
     * shown for that class. Lookups rely on PrmClass equals and hashCode. Hashtable rejects null
     * keys and values, so a null class makes put throw NullPointerException.
     */
    private Hashtable<PrmClass, ArrayList<Attribute>> classAttributeMap;
    private String stackHolder = "";
    
    private String concern = "";

    private String purpose = "";
    
    /* *******************************************************************************************
     * CONSTRUCTOR
     * ****************************************************************************************
     */

    public ViewPoint(String name, ArrayList<PrmClass> prmClasses, ArrayList<ReferenceSlot> references, String stackHolder, String concern, String purpose)
    {
        super();
        this.name = name;
        this.references = references;
        this.classAttributeMap = new Hashtable<>();
        this.stackHolder = stackHolder;
        this.concern = concern;
        this.purpose = purpose;
        
        for (PrmClass prmClass : prmClasses)
        {
            // Each class's attribute list is copied here. Later edits through
            // setShowableAttributes or setShowableAttributesIds then change only the copy and
            // leave the list returned by getAttributes untouched.
            classAttributeMap.put(prmClass, new ArrayList<Attribute>(prmClass.getAttributes()));
        }
        // This sorts the caller's list in place. The Hashtable does not keep that order, so
        // getPrmClasses does not return classes in sorted order.
        Collections.sort(prmClasses);
    }
    
    public ViewPoint(String name, ArrayList<PrmClass> prmClasses, ArrayList<ReferenceSlot> references, String stackHolder, String concern, String purpose, boolean viewRelated)
    {
        // Delegates all table and field setup, then records the flag that the six-argument form
        // leaves false.
        this(name, prmClasses, references, stackHolder, concern, purpose);
        this.viewRelated = viewRelated;
    }

    /* *******************************************************************************************
     * GETTERS AND SETTERS
     * ****************************************************************************************
     */

    public String getName()
    {
        return this.name;
    }
    
    public ArrayList<PrmClass> getPrmClasses()
    {
        // A fresh list of the keys, so adding to it or removing from it does not change the
        // viewpoint. Its order is the Hashtable's iteration order.
        return new ArrayList<>(classAttributeMap.keySet());
    }
    
    public boolean isViewRelated()
    {
        return viewRelated;
    }
    
    public boolean isPrmClassAllowed(PrmClass prmClass)
    {
        return classAttributeMap.keySet().contains(prmClass);
    }    

    public ArrayList<ReferenceSlot> getReferences()
    {
        return new ArrayList<>(references);
    }

    public void setPrmClasses(ArrayList<PrmClass> prmClasses)
    {
        classAttributeMap.clear();
        Collections.sort(prmClasses);
        for (PrmClass prmClass : prmClasses)
        {
            // Unlike the constructor, this stores the list that getAttributes returns rather than
            // a copy of it. The setShowable methods then clear and refill that object in place.
            classAttributeMap.put(prmClass, prmClass.getAttributes());
        }
    }

    public void setClassAttributeMap(Hashtable<PrmClass, ArrayList<Attribute>> classAttributeMap)
    {
        // Adopts the caller's table as is. Later changes on either side are shared, and
        // getClassAttributeMap returns this same object.
        this.classAttributeMap = classAttributeMap;
    }

    public Hashtable<PrmClass, ArrayList<Attribute>> getClassAttributeMap()
    {
        return classAttributeMap;
    }

    public void setReferences(ArrayList<ReferenceSlot> refs)
    {
        this.references.clear();
        this.references.addAll(refs);
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    /* *******************************************************************************************
     * METHODS
     * ****************************************************************************************
     */

    public void rename(String name)
    {
        this.name = name;
    }

    @Override
    public int compareTo(ViewPoint otherViewPoint)
    {
        // Orders by String.compareTo on the names, which is case-sensitive: "Zeta" sorts before
        // "alpha". A null name on either side throws NullPointerException.
        return this.name.compareTo(otherViewPoint.getName());
    }
    
    
    /**
     * Returns the live stored list when the class is selected. Otherwise it falls back to every
     * attribute of the class, whereas the id variant below returns an empty list in that case.
     */
    public ArrayList<Attribute> getShowableAttributeForPrmClass(PrmClass prmClass)
    {
        if(classAttributeMap.containsKey(prmClass))
        {
            return classAttributeMap.get(prmClass);
        }
        else
        {
            return prmClass.getAttributes();
        }
    }
    
    public ArrayList<Long> getShowableAttributeIdsForPrmClass(PrmClass prmClass)
    {
        // A new list each call. A class absent from the table yields an empty list, not all of its
        // attribute ids.
        ArrayList<Long> list = new ArrayList<Long>();
        if(classAttributeMap.containsKey(prmClass))
        {
            ArrayList<Attribute> attributes = classAttributeMap.get(prmClass);
            for (Attribute attribute : attributes)
            {
                list.add(attribute.getId());
            }
            return list;
        }
        else
        {
            return list;
        }
    }
    
    public void setShowableAttributes(PrmClass prmClass, ArrayList<Attribute> attributes)
    {
        // Does nothing when the class is not a key. The stored list is refilled in place, so lists
        // already obtained from getShowableAttributeForPrmClass see the change. If the argument is
        // that same list, clear empties it first and the result is empty.
        if (classAttributeMap.containsKey(prmClass))
        {
            ArrayList<Attribute> attributesList = classAttributeMap.get(prmClass);
            attributesList.clear();
            attributesList.addAll(attributes);
        }
    }

    public void setShowableAttributesIds(PrmClass prmClass, ArrayList<Long> attributes)
    {
        if (classAttributeMap.containsKey(prmClass))
        {
            ArrayList<Attribute> attributesList = classAttributeMap.get(prmClass);
            attributesList.clear();
            // Rebuilds the list from the class's current attributes in their own order, keeping
            // those whose id appears in the argument. With attribute ids 3, 5 and 8 and input [8,
            // 3, 99], the list becomes the attributes with ids 3 and 8, and 99 is ignored.
            for (Attribute attribute : prmClass.getAttributes())
            {
                if (attributes.contains(attribute.getId()))
                {
                    attributesList.add(attribute);
                }
            }
        }
    }

    public String getStackHolder()
    {
        return stackHolder;
    }

    public void setStackHolder(String stackHolder)
    {
        this.stackHolder = stackHolder;
    }

    public String getConcern()
    {
        return concern;
    }

    public void setConcern(String concern)
    {
        this.concern = concern;
    }

    public String getPurpose()
    {
        return purpose;
    }

    public void setPurpose(String purpose)
    {
        this.purpose = purpose;
    }

}
