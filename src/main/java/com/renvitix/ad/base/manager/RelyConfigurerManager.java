/*
 * Resolves a package name and bean id to a class by reading XML config and then calling
 * Class.forName. Config sources, either asset file names or XML resource ids, are registered on a
 * single shared RelyConfigurerManager. init creates the static map once and parses every
 * registered source not yet recorded in initedCfg. In the map, each rely element's package keys a
 * table of bean id to class name. getClass reads only the static map, so init or initConfig must
 * run first.
 */
package com.renvitix.ad.base.manager;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RelyConfigurerManager {
	private static RelyConfigurerManager manager = null;
	/**
	 * Static and shared by all callers; null means init has not run yet, which getClass checks.
	 */
	private static Map<String, HashMap<String, String>> map = null;
	
	/**
	 * Asset file names and resource ids awaiting parsing; the addConfig overloads skip duplicates.
	 */
	private List<String> configs = new ArrayList<String>();
	private List<Integer> cfgs = new ArrayList<Integer>();
	
	/**
	 * Records parsed sources so they are not read twice. Resource ids are stored as decimal
	 * strings, so resource id 123 and an asset named "123" share one entry.
	 */
	private List<String> initedCfg = new ArrayList<String>();
	
	private Context context = null;
	
	private RelyConfigurerManager(Context context){
		this.context = context;
	}

	/**
	 * The context is kept only from the first call; contexts passed on later calls are ignored.
	 */
	public static RelyConfigurerManager assertConfig(Context context, String ... configs) {
		synchronized (RelyConfigurerManager.class) {
			if (manager == null) {
				manager = new RelyConfigurerManager(context);
			}
		}
		
		if(configs != null){
			for (String config : configs) {
				manager.addConfig(config);
			}
		}

		return manager;
	}
	
	public static RelyConfigurerManager xmlConfig(Context context, Integer ... configs){
		RelyConfigurerManager manager = assertConfig(context);

		if(configs != null){
			for(Integer config : configs){
				manager.addConfig(config);
			}
		}
		
		return manager;
	}
	
	private void addConfig(Integer config){
		if(cfgs.contains(config)) return;
		
		cfgs.add(config);
	}
	
	private void addConfig(String config){
		if(configs.contains(config)) return;
		
		configs.add(config);
	}
	



	/**
	 * Parses only on the first call; sources registered afterwards are parsed only when
	 * doInitConfig runs again, as initConfig does.
	 */
	public void init() {
		if (map == null) {
			map = new HashMap<String, HashMap<String, String>>();
			
			doInitConfig();
		}
	}
	
	/**
	 * An IOException from one asset ends the whole pass, skipping the remaining sources including
	 * every resource id. Skipped sources are not added to initedCfg, so a later pass retries them.
	 */
	private void doInitConfig(){
		try{
			for(String fileName : configs){
				if(initedCfg.contains(fileName)) continue;
				
				InputStream input = context.getAssets().open(fileName);
				
				handlerXML(input);
				input.close();
				
				initedCfg.add(fileName);
			}
			
			for(Integer xml : cfgs){
				if(initedCfg.contains(String.valueOf(xml))) continue;
				
				XmlResourceParser parser = context.getResources().getXml(xml);
				handlerXML(parser);
				parser.close();
				initedCfg.add(String.valueOf(xml));
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Attributes are read by position: the first attribute of rely is the package, and a bean's
	 * first and second attributes are its id and class.
	 */
	private void handlerXML(XmlResourceParser parser){
		String packageName = null;

		// the parser is advanced past START_DOCUMENT below, so the map is created up front
		HashMap<String, String> beanMap = new HashMap<String, String>();

		try {
			parser.next();
			int event = parser.getEventType();

			// beanMap is never reset at a rely end tag, so every rely package in one file points
			// to the same map, which holds the beans of all rely elements read so far.
			while (event != XmlResourceParser.END_DOCUMENT) {
				String name = parser.getName();

				switch (event) {
				case XmlResourceParser.START_DOCUMENT:
					beanMap = new HashMap<String, String>();
					break;

				case XmlResourceParser.START_TAG:
					if ("rely".equals(name)) {
						packageName = parser.getAttributeValue(0);
					} else if ("bean".equals(name)) {
						String id = parser.getAttributeValue(0);
						String clazz = parser.getAttributeValue(1);

						beanMap.put(id, clazz);
					}
					break;

				case XmlResourceParser.END_TAG:
					if ("rely".equals(name)) {
						Map<String, HashMap<String, String>> tempMap = new HashMap<String, HashMap<String, String>>();

						tempMap.put(packageName, beanMap);

						// Equivalent to putting one entry, so a package already present from
						// another source is replaced rather than merged.
						map.putAll(tempMap);
					}
					break;
				}

				event = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attributes are looked up by name here ("package", "id", "class") in the element's namespace.
	 * The stream parser starts at START_DOCUMENT, which is where beanMap is created.
	 */
	private void handlerXML(InputStream input) {
		XmlPullParser parser = Xml.newPullParser();
		
		String packageName = null;
		
		HashMap<String, String> beanMap = null;
		
		try {
			parser.setInput(input, "UTF-8");
			int event = parser.getEventType();
			
			while(event != XmlPullParser.END_DOCUMENT){
				String name = parser.getName();
				String namespace = parser.getNamespace();
				
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					beanMap = new HashMap<String, String>();
					break;

					case XmlPullParser.START_TAG:
						if("rely".equals(name)){
							packageName = parser.getAttributeValue(namespace, "package");
						}else if("bean".equals(name)){
							String id = parser.getAttributeValue(namespace, "id");
							String clazz = parser.getAttributeValue(namespace, "class");
							
							beanMap.put(id, clazz);
						}
						break;
						
					case XmlPullParser.END_TAG:
						if("rely".equals(name)){
							Map<String, HashMap<String, String>> tempMap = new HashMap<String, HashMap<String,String>>();
							
							tempMap.put(packageName, beanMap);
							
							map.putAll(tempMap);
						}
						break;
				}
				
				event = parser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws a NullPointerException before init, an Exception for an unknown package or bean id,
	 * and whatever Class.forName throws when the class name cannot be loaded.
	 */
	public static Class<?> getClass(String packageName, String beanId) throws Exception{
		if(map == null)
			throw new NullPointerException("尚未调用初始化 " + manager.getClass() + ".init()");
		
		HashMap<String, String> clsMap = map.get(packageName);
		
		if(clsMap == null)
			throw new Exception("包名:"+packageName+"不存在.");
		String cls = clsMap.get(beanId);
		
		if(cls == null)
			throw new Exception("beanId 为"+beanId+"的类不存在.");
		
		return Class.forName(cls);
	}
	
	/**
	 * assertConfig already registers config, so the addConfig call that follows is a no-op. On a
	 * first call, init parses everything and the later doInitConfig finds nothing new. On later
	 * calls, init does nothing and doInitConfig parses only the newly added file.
	 */
	public static RelyConfigurerManager initConfig(Context context, String config){
		RelyConfigurerManager manager = RelyConfigurerManager.assertConfig(context, config);
		manager.init();
		manager.addConfig(config);
		
		manager.doInitConfig();
		
		return manager;
	}
	
	/**
	 * Same sequence as the asset overload, for an XML resource id.
	 */
	public static RelyConfigurerManager initConfig(Context context, int config){
		RelyConfigurerManager manager = RelyConfigurerManager.xmlConfig(context, config);
		manager.init();
		manager.addConfig(config);
		
		manager.doInitConfig();
		
		return manager;
	}
	
}
