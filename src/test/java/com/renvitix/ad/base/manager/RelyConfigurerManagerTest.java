/*
 * Checks that RelyConfigurerManager maps a package name and a bean id to a Class, as read from XML
 * config resources. A hand-built Context serves CONFIGS[i] as XML resource i, so
 * initConfig(context, i) parses that string in place of a compiled resource. The test loads config
 * 0 and looks up its beans. It then loads config 1 and expects both packages to resolve. It also
 * expects two different error messages: one for an unknown package and one for an unknown bean id.
 */
package com.renvitix.ad.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class RelyConfigurerManagerTest {

	/**
	 * The index in this array is the resource id passed to initConfig. Each string holds one rely
	 * package with its bean ids and class names.
	 */
	private static final String[] CONFIGS = {
			"<relys><rely package=\"com.a\"><bean id=\"list\" class=\"java.util.ArrayList\"/>"
					+ "<bean id=\"map\" class=\"java.util.HashMap\"/></rely></relys>",
			"<relys><rely package=\"com.b\"><bean id=\"text\" class=\"java.lang.String\"/></rely></relys>" };

	/** XML resource i of this context is CONFIGS[i], as a compiled res/xml file would read; close does nothing. */
	private static Context context() {
		final Context app = RuntimeEnvironment.getApplication();
		final Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()) {
			@Override
			public XmlResourceParser getXml(int id) {
				try {
					final XmlPullParser xml = Xml.newPullParser();
					xml.setInput(new StringReader(CONFIGS[id]));
					// A dynamic proxy presents the plain pull parser as an XmlResourceParser. Each
					// call is forwarded by method name and parameter types to the XmlPullParser,
					// so only methods declared on XmlPullParser have a target.
					return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
							new Class<?>[] { XmlResourceParser.class }, new InvocationHandler() {
								@Override
								public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
									// close is answered here because XmlPullParser declares no
									// close method, so forwarding it would find nothing to call.
									if ("close".equals(m.getName())) {
										return null;
									}
									return XmlPullParser.class.getMethod(m.getName(), m.getParameterTypes()).invoke(xml, args);
								}
							});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		// Wrapping the application keeps every other part of the context as it is, while
		// getResources returns the overriding Resources.
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
	}

	@Test
	public void mapsBeanIdsToClassesAndLoadsLaterConfigs() throws Exception {
		RelyConfigurerManager.initConfig(context(), 0);
		assertEquals(java.util.ArrayList.class, RelyConfigurerManager.getClass("com.a", "list"));
		assertEquals(java.util.HashMap.class, RelyConfigurerManager.getClass("com.a", "map"));
		// Before config 1 is loaded, com.b is unknown, and the lookup throws an exception whose
		// message names the package.
		try {
			RelyConfigurerManager.getClass("com.b", "text");
			fail("com.b is not read yet");
		} catch (Exception e) {
			assertEquals("包名:com.b不存在.", e.getMessage());
		}

		// A config added after init is read by initConfig; the first one stays.
		RelyConfigurerManager.initConfig(context(), 1);
		assertEquals(String.class, RelyConfigurerManager.getClass("com.b", "text"));
		assertEquals(java.util.ArrayList.class, RelyConfigurerManager.getClass("com.a", "list"));
		// com.a exists but has no bean named text, so this gives the bean-id message rather than
		// the package message.
		try {
			RelyConfigurerManager.getClass("com.a", "text");
			fail("no bean text in com.a");
		} catch (Exception e) {
			assertEquals("beanId 为text的类不存在.", e.getMessage());
		}
	}
}
