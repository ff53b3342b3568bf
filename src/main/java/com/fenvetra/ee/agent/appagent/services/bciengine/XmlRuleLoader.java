/*
 * Reads an XML file of interceptor rules and turns each rule element into an InstrumentationPoint,
 * which getRules then returns. The constructor parses the file and passes each matching child
 * element of the root to parseRule. parseRule maps the interceptor id to a class name through
 * InterceptorClassRegistryBoot and builds an InstrumentationRule from the match and method child
 * elements through MatchFactory. It then loads the interceptor class and attaches any holder
 * element. Rules that cannot be resolved are logged and skipped, and a missing file leaves the
 * list empty.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRule;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchTypeParser;
import com.fenvetra.ee.util.XmlUtil;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XmlRuleLoader implements RuleSource
{
    /**
     * Shared by the constructor and the static parseRule for info and warning output.
     */
    private static final Logger LOG = Logger.getLogger(xorDecode(toXorChars("")));

    /**
     * Never null after construction; it holds the non-null parseRule results in file order.
     */
    private List<InstrumentationPoint> rules;

    public XmlRuleLoader(String interceptorsFile)
    {
        int flag = AgentRuntimeFlags.parseControlFlag;
        this.rules = new ArrayList<InstrumentationPoint>();
        File interceptors = new File(interceptorsFile);
        // A missing file is not an error: the constructor returns at once with an empty list and
        // logs nothing.
        if (!interceptors.exists())
        {
            return;
        }
        LOG.info(messages[2] + interceptorsFile);
        // Any exception while parsing, such as malformed XML, is logged at info level and ends the
        // loop, and rules added before it stay in the list.
        try
        {
            Node rulesElement = XmlUtil.parseFile(interceptors).getDocumentElement();
            Iterator<?> nodes = XmlUtil.getChildElements(rulesElement, messages[0]).iterator();
            while (nodes.hasNext())
            {
                // A rule that parseRule rejects returns null and is skipped, so the remaining
                // rules still load.
                InstrumentationPoint ipoint = XmlRuleLoader.parseRule((Element) nodes.next(), interceptorsFile);
                if (ipoint != null)
                {
                    this.rules.add(ipoint);
                }
                if (flag != 0)
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            LOG.info(messages[1], e);
        }
    }


    public List<InstrumentationPoint> getRules()
    {
        // Returns the internal list itself, not a copy.
        return this.rules;
    }


    /**
     * Returns null when the interceptor id is absent or unmapped, or when the interceptor class
     * cannot be found; otherwise returns a new point for the matcher and class.
     */
    public static InstrumentationPoint parseRule(Element rule, String file)
    {
        int flag = AgentRuntimeFlags.parseControlFlag;
        String interceptorId = XmlUtil.getChildText(rule, messages[11]);
        // A missing id skips the lookup, leaving className null so that the warning below reports
        // it.
        String className = interceptorId == null ? null : InterceptorClassRegistryBoot.getInterceptorClassName(interceptorId);
        if (className == null)
        {
            // The warning names the id, the file and the child element that was looked up.
            LOG.warn(String.format(messages[3], interceptorId, file, messages[11]));
            return null;
        }
        Element matchEl = XmlUtil.getChildElement(rule, messages[10]);
        // The match type comes from an attribute of the match element and the class name from its
        // child text; the method element then supplies the name, the argument list and the
        // modifier.
        POJOMatchType matchType = POJOMatchTypeParser.parse(matchEl.getAttribute(messages[7]));
        String matchClassName = XmlUtil.getChildText(matchEl, messages[12]);
        Element methodElement = XmlUtil.getChildElement(rule, messages[6]);
        String methodName = XmlUtil.getChildText(methodElement, messages[12]);
        String methodArgs = XmlUtil.getChildText(methodElement, messages[4]);
        String modifier = XmlUtil.getChildText(methodElement, messages[5]);
        Element holderElement = XmlUtil.getChildElement(rule, messages[8]);
        // The argument text is split into tokens by StringUtils.splitTokensList before the matcher
        // is built.
        InstrumentationRule matcher = MatchFactory.createMatcher(matchType, matchClassName, methodName,
                XmlRuleLoader.splitList(methodArgs), false, modifier, LOG);
        // A null result means the class could not be loaded; the rule is then logged and dropped.
        Class clazz = MatchFactory.findInterceptorClass(className);
        if (clazz != null)
        {
            InstrumentationPoint ip = new InstrumentationPoint(matcher, clazz);
            // The holder element is optional, and without it the point gets no ElementHolder.
            if (holderElement != null)
            {
                ip.setElementHolder(new ElementHolder(holderElement));
            }
            return ip;
        }
        LOG.warn(messages[9] + className);
        if (flag != 0)
        {
            AgentRuntimeFlags.controlCounter++;
        }
        return null;
    }


    private static List<String> splitList(String rulesList)
    {
        return StringUtils.splitTokensList(rulesList);
    }

    /**
     * Thirteen texts used by index above, for both XML element and attribute names and log
     * messages, built when the class is initialized.
     */
    private static final String[] messages = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };


    /**
     * Same scheme as in AbstractRuleSet: only a one-character array is first XORed, here with 39.
     */
    private static char[] toXorChars(String data)
    {
        final char[] encodedChars = data.toCharArray();
        if (encodedChars.length == 1)
        {
            encodedChars[0] ^= 39;
        }

        return encodedChars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, cycling through 99,
     * 127, 109, 104 and 39, so index 4 uses 39; the result is interned.
     */
    private static String xorDecode(char[] data)
    {
        final int size = data.length;

        for (int i = 0; i < size; i++)
        {
            int xorChar = 0;
            switch (i % 5)
            {
                case 0:
                    xorChar = 99;
                    break;
                case 1:
                    xorChar = 127;
                    break;
                case 2:
                    xorChar = 109;
                    break;
                case 3:
                    xorChar = 104;
                    break;
                default:
                    xorChar = 39;
                    break;
            }

            data[i] = (char) (data[i] ^ xorChar);
        }

        return new String(data).intern();
    }
}
