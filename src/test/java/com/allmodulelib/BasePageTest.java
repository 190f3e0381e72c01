/*
 * Runs BasePage's helpers under Robolectric with the application context, so the state list is
 * read from a real SQLite database built from the shipped states file.
 */
package com.allmodulelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.allmodulelib.HelperLib.HelperConstants;
import com.allmodulelib.model.StateItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/** The shared module's rules that the screens rest on: the local PIN check, the SOAP envelope and the state list. */
@RunWith(RobolectricTestRunner.class)
public class BasePageTest {

    @Test
    public void pinMustBeFourDigitsWithItsOwnMessage() {
        Context context = RuntimeEnvironment.getApplication();
        BasePage page = new BasePage();
        // An empty PIN gets its own message, while a wrong length and a non-digit share the second
        // message.
        assertFalse(page.isValidPin(context, ""));
        assertEquals("Please Enter PIN", BasePage.pinErrorMessage);
        for (String pin : new String[]{"123", "12345", "12a4"}) {
            assertFalse(pin, page.isValidPin(context, pin));
            assertEquals("Please Enter Valid 4 Digit PIN", BasePage.pinErrorMessage);
        }
        // A leading zero is accepted, because the check matches the text itself and never parses
        // it as a number.
        assertTrue(page.isValidPin(context, "0912"));
    }

    @Test
    public void soapEnvelopeCarriesTheEscapedRequestInTheMethodElement() throws Exception {
        // The request already contains an entity, so the test checks that the whole string is
        // escaped once more and comes back unchanged as text content.
        String request = "<MRREQ><CUNM>A &amp; B's \"shop\"</CUNM></MRREQ>";
        String envelope = BasePage.buildSoapRequest(request, "DMRCMN_UPIVerify");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(envelope.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body").item(0);
        // getFirstChild reaches the method element directly because the envelope has no whitespace
        // between its elements.
        Element method = (Element) body.getFirstChild();
        assertEquals("DMRCMN_UPIVerify", method.getLocalName());
        assertEquals(request, method.getTextContent());
    }

    @Test
    public void stateListStartsWithSelectStateThenTheShippedStatesByName() {
        ArrayList<StateItem> states = new BasePage().getStateList(RuntimeEnvironment.getApplication(), HelperConstants.STATE_LIST);
        assertEquals("Select State", states.get(0).getName());
        assertEquals(0, states.get(0).getId());
        // The 37 entries are the Select State entry plus 36 rows from the states file.
        assertEquals(37, states.size());
        // The list is ordered by name, so position 1 holds the alphabetically first state.
        assertEquals("Andaman and Nicobar Islands", states.get(1).getName());
        StateItem maharashtra = states.stream().filter(s -> s.getName().equals("Maharashtra")).findFirst().get();
        assertEquals("MH", maharashtra.getCode());
        // The id comes from the states file, not from the item's position in the sorted list.
        assertEquals(21, maharashtra.getId());
    }
}
