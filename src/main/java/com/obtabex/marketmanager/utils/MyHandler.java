/*
 * A SAX handler that collects name and code attributes from a province/city/area tree, filtering
 * by mode as the parser walks the document. It remembers the most recent province and city start
 * tags, so each area is matched against the city and province that enclose it. In modes 2 and 3
 * the static provinceName and cityName must be set before parsing; they are shared by every
 * instance and by MyHandler2. Results are read through the getters and the public code lists after
 * parse returns.
 */
package com.obtabex.marketmanager.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析省市区数据（res/raw/location_new.xml）：
 * &lt;province name code&gt;&lt;city name code&gt;&lt;area name code/&gt;&lt;/city&gt;&lt;/province&gt;。
 * type 1 取所有省份；2 取省份 provinceName 下的城市；3 取 provinceName 省 cityName 市下的区县。
 * 名称和代码两个列表下标一一对应。
 */
public class MyHandler extends DefaultHandler {

	/** 取城市、区县之前先设好所在的省份和城市 */
	public static String provinceName;
	public static String cityName;

	public List<String> code_list_province = new ArrayList<String>();
	public List<String> code_list_city = new ArrayList<String>();
	public List<String> code_list_area = new ArrayList<String>();

	private List<String> provinceList = new ArrayList<String>();
	private List<String> cityList = new ArrayList<String>();
	private List<String> areaList = new ArrayList<String>();

	private int type;
	private String currentProvince;
	private String currentCity;

	public MyHandler(int type) {
		this.type = type;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Parsers that are not namespace-aware pass an empty localName, so qName is the fallback.
		String tag = localName.length() > 0 ? localName : qName;
		String name = attributes.getValue("name");
		String code = attributes.getValue("code");
		if ("province".equals(tag)) {
			currentProvince = name;
			if (type == 1) {
				provinceList.add(name);
				code_list_province.add(code);
			}
		} else if ("city".equals(tag)) {
			currentCity = name;
			// The city is matched through the province that encloses it. A null provinceName
			// matches nothing, which leaves the list empty.
			if (type == 2 && currentProvince != null && currentProvince.equals(provinceName)) {
				cityList.add(name);
				code_list_city.add(code);
			}
		} else if ("area".equals(tag)) {
			// Any type other than 1 or 2 acts as area mode. An area is taken only when both its
			// enclosing city and its enclosing province match the static names.
			if (type != 1 && type != 2 && currentProvince != null
					&& currentProvince.equals(provinceName) && currentCity != null
					&& currentCity.equals(cityName)) {
				areaList.add(name);
				code_list_area.add(code);
			}
		}
	}

	public List<String> getProvinceList() {
		return provinceList;
	}

	public List<String> getCityList() {
		return cityList;
	}

	public List<String> getAreaList() {
		return areaList;
	}
}
