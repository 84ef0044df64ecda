package com.telteno.fsa.product;

import java.util.Collection;

/**
 * Product Version
 * 
 *
 */
public abstract class ProductVersion {

    /**
     * Returns so called code name in short name syntax, i.e. web_control, mail_control, e_control, etc..
     *
     * @return short name for product
     */
    public abstract String getCodeName();

    /**
     * Returns all available components for this product version.
     */
    public abstract Collection<ProductComponent> getAvailableProductComponents();

    
    /**
     * Returns a property defined in the product description under "properties" element, ie.
     *      <string name="family_name">Example Product</string>
     * 
     * @param key property key
     * @return property value
     */
    public abstract String getProperty(String key);
    
    /**
     * Returns property or the defaultValue if the property doesn't exist or is empty.
     * 
     * @see #getProperty(java.lang.String) 
     * @param key property key
     * @param defaultValue value returned when the property is missing or empty
     * @return property value or defaultValue
     */
    public abstract String getProperty(String key, String defaultValue);
    
}
