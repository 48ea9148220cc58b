/*
 * Parses one XML file into a DOM once, in the constructor, then answers any number of XPath
 * queries on that same document, wrapping each matched element in an Entita in document order.
 */
package pelvolio;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// legge il file xml di configurazione degli ordini (ordine.xml)
public class ConfigurazioneOrdine {
    private Document documento;

    public ConfigurazioneOrdine(String pFileName) throws Exception {
        DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        this.documento = docBuilder.parse(new File(pFileName));
    }

    // un'Entita per ogni elemento selezionato dall'espressione xpath, nell'ordine del file
    public ArrayList<Entita> getLista(String pXpath) throws XPathExpressionException {
        ArrayList<Entita> lista = new ArrayList<Entita>();
        XPath xpath = XPathFactory.newInstance().newXPath();
        // The expression must select elements: a result that is not a node set makes evaluate
        // throw XPathExpressionException, and attribute or text nodes fail the cast to Element
        // below.
        NodeList nodi = (NodeList) xpath.evaluate(pXpath, this.documento, XPathConstants.NODESET);

        for (int i = 0; i < nodi.getLength(); i++) {
            lista.add(new Entita((Element) nodi.item(i)));
        }
        return lista;
    }
}
