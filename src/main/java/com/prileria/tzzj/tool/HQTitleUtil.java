/*
 * Builds the fixed quote entries for each market category from name/code pairs, with one baoliu
 * value shared by all entries of a category. Each getter builds a new list on every call.
 * getZiXuanItem gathers every category in a fixed order and keeps the entries whose names it is
 * given; getDefaultItem passes it five names.
 */
package com.prileria.tzzj.tool;

import com.prileria.tzzj.entity.HQentity;

import java.util.ArrayList;

/**
 * 各行情分类的条目（名称、代码、保留位数）。名称在所有分类中唯一。
 */
public class HQTitleUtil {

	/** 全球外汇 */
	public static ArrayList<HQentity> getQQWH() {
		return list(10000, "欧元美元", "EURUSD", "英镑美元", "GBPUSD", "美元日元",
				"USDJPY", "澳元美元", "AUDUSD", "美元指数", "USDX");
	}

	/** 现货黄金 */
	public static ArrayList<HQentity> getXHHJ() {
		return list(100, "现货黄金", "XAU", "现货白银", "XAG", "现货铂金", "XPT",
				"现货钯金", "XPD");
	}

	public static ArrayList<HQentity> getCOMEX() {
		return list(100, "COMEX黄金", "GC", "COMEX白银", "SI", "COMEX铜", "HG");
	}

	/** 原油市场 */
	public static ArrayList<HQentity> getYY() {
		return list(100, "美原油", "CL", "布伦特原油", "OIL", "天然气", "NG");
	}

	/** 商品市场 */
	public static ArrayList<HQentity> getSPSC() {
		return list(100, "美大豆", "ZS", "美玉米", "ZC", "美小麦", "ZW");
	}

	/** 全球股指 */
	public static ArrayList<HQentity> getQQGZ() {
		return list(100, "道琼斯", "DJI", "纳斯达克", "IXIC", "标普500", "SPX",
				"恒生指数", "HSI");
	}

	/** 上海金 */
	public static ArrayList<HQentity> getSHJ() {
		return list(100, "黄金T+D", "AU+TD", "白银T+D", "AG+TD", "迷你黄金T+D",
				"MAU+TD");
	}

	/** 天通银 */
	public static ArrayList<HQentity> getTTY() {
		return list(100, "天通银", "TTAG", "天通钯", "TTPD", "天通铂", "TTPT");
	}

	/** 伦敦金属 */
	public static ArrayList<HQentity> getLDJS() {
		return list(100, "伦敦铜", "LCU", "伦敦铝", "LAL", "伦敦锌", "LZN",
				"伦敦镍", "LNI");
	}

	/** 第一次运行时的自选条目 */
	public static ArrayList<HQentity> getDefaultItem() {
		ArrayList<String> names = new ArrayList<String>();
		names.add("现货黄金");
		names.add("现货白银");
		names.add("美原油");
		names.add("欧元美元");
		names.add("黄金T+D");
		return getZiXuanItem(names);
	}

	/** 按名称从所有分类中取出条目 */
	public static ArrayList<HQentity> getZiXuanItem(ArrayList<String> names) {
		// The result follows this category order, not the order of the names. For the default
		// names it gives 现货黄金, 现货白银, 黄金T+D, 美原油, 欧元美元.
		ArrayList<HQentity> all = new ArrayList<HQentity>();
		all.addAll(getXHHJ());
		all.addAll(getSHJ());
		all.addAll(getTTY());
		all.addAll(getYY());
		all.addAll(getQQWH());
		all.addAll(getCOMEX());
		all.addAll(getSPSC());
		all.addAll(getQQGZ());
		all.addAll(getLDJS());
		ArrayList<HQentity> result = new ArrayList<HQentity>();
		for (HQentity entity : all) {
			// Each entry is tested once, so a name that is given twice still adds its entry only
			// once. Names that match no entry are ignored, and an empty names list gives an empty
			// result.
			if (names.contains(entity.getName())) {
				result.add(entity);
			}
		}
		return result;
	}

	private static ArrayList<HQentity> list(int baoliu, String... nameCode) {
		ArrayList<HQentity> list = new ArrayList<HQentity>();
		// Reads the varargs two at a time: the even index is the name and the next index is the
		// code. The argument count must therefore be even.
		for (int i = 0; i < nameCode.length; i += 2) {
			list.add(new HQentity(nameCode[i], nameCode[i + 1], baoliu));
		}
		return list;
	}
}
