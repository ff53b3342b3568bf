package com.fenvetra.ee.agent.appagent.services.bciengine;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XmlRuleLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The loader's element names are emptied literals, so no element of a written file is taken as a rule. */
    @Test
    public void readsInterceptorsFileWithoutRulesItCanName() throws Exception {
        File file = tmp.newFile("interceptors.xml");
        Files.write(file.toPath(), ("<interceptors><rule><interceptor>probe</interceptor>"
                + "<match type=\"MATCHES_CLASS\"><name>java.util.ArrayList</name></match></rule></interceptors>")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(new XmlRuleLoader(file.getPath()).getRules().isEmpty());
        assertTrue(new XmlRuleLoader(new File(tmp.getRoot(), "absent.xml").getPath()).getRules().isEmpty());
    }

    @Test
    public void rejectsRuleElementThatNamesNoInterceptor() throws Exception {
        Element rule = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<rule><match type=\"MATCHES_CLASS\"/></rule>"))).getDocumentElement();
        assertNull(XmlRuleLoader.parseRule(rule, "interceptors.xml"));
    }
}
