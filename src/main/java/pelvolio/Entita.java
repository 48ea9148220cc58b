/*
 * Wraps a DOM element so its attributes can be read by name, and gives the element's descrizione
 * attribute as its string form.
 */
package pelvolio;

import org.w3c.dom.Element;

public class Entita {
    private Element element;
    
    public Element getElement(){
        return this.element;
    }
    
    public Entita(Element element) {
        this.element=element;
    }

    public String getAttributes(String name) {
        return element.getAttribute(name);
    }
    
    @Override
    public String toString() {
        return this.element.getAttribute("descrizione");
    }
}
