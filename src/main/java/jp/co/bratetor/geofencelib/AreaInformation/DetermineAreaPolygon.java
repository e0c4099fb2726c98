package jp.co.bratetor.geofencelib.AreaInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.bratetor.geofencelib.utility.GFLLocation;

/**
 * ポリゴン判定クラス
 */
public class DetermineAreaPolygon extends DetermineAreaStrategy {

	private ArrayList<ArrayList<PointPolygon>> mPolygonList=null;

	@Override
	public boolean createDetermineArea(HashMap<String,Object> areaInfo) {
		
		boolean retValue = true;
		
		String multiPolygonString = (String)areaInfo.get("pinf");
		mPolygonList = polygonStore(multiPolygonString);
		if((mPolygonList == null) || (mPolygonList.size() == 0)) {
			retValue = false;
		}
		return retValue;
	}

	@Override
	public boolean isContainLocation(GFLLocation location) {

		// x is longitude and y is latitude. Each "pinf" pair must therefore list longitude first.
		PointPolygon point = new PointPolygon(location.getLongidude(), location.getLatidude());
		// クロッシング数判定
		int crossingPoint = 0;
		
		// Crossings are summed over all rings, and an odd total means inside. A point inside an
		// outer ring and also inside an inner ring gets 1 + 1 = 2 crossings, so the inner ring
		// acts as a hole.
		for(ArrayList<PointPolygon> polygonList :mPolygonList) {
			// クロッシング数判定
			crossingPoint += crossingNumberCheck(polygonList, point);
		}
		// 2で割った余りが1（クロッシング数が奇数）の場合、ポリゴン内部に存在
	    return ((crossingPoint % 2) == 0) ? false : true;
	}
	
	/**
	 * クロッシング数判定
	 * @param polygons ポリゴン情報
	 * @param point 入力された位置情報
	 * @return クロッシング数
	 */
	private int crossingNumberCheck(ArrayList<PointPolygon> polygons, PointPolygon point) {
		int  count = 0;
		int i = 0;
	    double vt = 0.0;
		
		// リスト上の隣り合う２点を辺としてループ
	    // Edges join only consecutive points, with no edge from the last point back to the first.
	    // Each ring must repeat its first point at the end to be closed.
	    while(i < (polygons.size()-1)) {
	        PointPolygon currentGeometry = polygons.get(i);
	        PointPolygon nextGeometry = polygons.get(i+1);
	        // The lower end is included and the upper end excluded. A vertex at the point's height
	        // is therefore counted once, and horizontal edges are never counted.
	        if((((currentGeometry.y <= point.y) && (nextGeometry.y > point.y))
	          || ((currentGeometry.y > point.y) && (nextGeometry.y <= point.y)))) {
	            // vt is the fraction along the edge at the point's height. For the edge
	            // (0,0)-(10,10) and y = 4, vt = 0.4, so the crossing is at x = 4. A point at x = 3
	            // lies left of it and counts, which casts the ray toward +x.
	            vt = (point.y - currentGeometry.y) / (nextGeometry.y - currentGeometry.y);
	            if(point.x < (currentGeometry.x + (vt * (nextGeometry.x - currentGeometry.x)))) {
	                ++count;
	            }
	        }
	        i++;
	    }
	    return count;
	}

	/**
	 * マルチポリゴン情報をリストに格納
	 * @param polygonString マルチポリゴン情報
	 */
	private ArrayList<ArrayList<PointPolygon>> polygonStore(String polygonString) {
		
		// This matches only innermost parenthesised text without '(', ')' or '|'. Each match
		// becomes one ring, whatever the nesting depth. For example, "((1 2,3 4),(5 6,7 8))"
		// yields two rings.
		String regex = "\\(([^\\(|\\)]+)\\)";
		String matchstr = null;
		ArrayList<ArrayList<PointPolygon>> polygonList = new ArrayList<ArrayList<PointPolygon>>();

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(polygonString);

		while(m.find()) {
			matchstr = m.group();
			polygonListAddSet(polygonList, matchstr);
		}
		return polygonList;
	}

	/**
	 * マルチポリゴン情報(ポリゴン単位)
	 * @param list ポリゴンリスト
	 * @param matchstr マルチポリゴン情報(ポリゴン単位)
	 */
	private void polygonListAddSet(ArrayList<ArrayList<PointPolygon>> list, String matchstr) {
		ArrayList<PointPolygon> polygonList = new ArrayList<PointPolygon>();
		PointPolygon polygonPos;
		String blockInPolygonString, dataX, dataY;
		double x, y;

		// Each comma-separated piece is trimmed to its number span and split on spaces. The first
		// number is x and the second is y, and pieces with no digits are skipped.
		String[] blockInString_s = matchstr.split("\\,", 0);

		for (int ii = 0; ii < blockInString_s.length; ii++) {

			blockInPolygonString = blockInString_s[ii];
			blockInPolygonString = StringStrip(blockInPolygonString);
			
			if (blockInPolygonString.equals("")) {
				continue;
			}

			String[] polygonString_s = blockInPolygonString.split(" +", 0);

			dataX = polygonString_s[0];
			dataY = polygonString_s[1];

			x = Double.parseDouble(dataX);
			y = Double.parseDouble(dataY);
			polygonPos = new PointPolygon(x, y);
			polygonList.add(polygonPos);
		}
		if(polygonList.size()>0){
			list.add(polygonList);
		}
	}

	/**
	 * 文字列の先頭と最後尾から数字以外の文字を取り除く（先頭の負号は残す）
	 * @param inStr 入力文字列
	 * @return 出力文字列
	 */
	private String StringStrip(String inStr) {
		// For example, "(139.7 35.6" becomes "139.7 35.6" and "(-74.0 40.7" becomes "-74.0 40.7".
		// A string with no digit or minus sign becomes empty.
		String outStr=null;
		int i = 0;
		
		// 先頭の数字以外の文字を除く（負の座標の符号は残す）
		for (i = 0; i < inStr.length(); i++) {
			char code = inStr.charAt(i);  // 1文字づつ取得
			if((('0' <= code) && (code <= '9')) || (code == '-')) {
				break;
			}
		}

		// 最後尾文字から
		outStr = inStr.substring(i);
		// The scan stops before index 0, so the first character is never examined from this end.
		for(i = outStr.length()-1; i>0; i--) {
			char code = outStr.charAt(i);  // 1文字づつ取得
			if(('0' <= code) && (code <= '9')) {
				outStr = outStr.substring(0,i+1);
				break;
			}
		}
		
		return outStr;
	}

	/**
	 * A non-static inner class, so every point is created through a DetermineAreaPolygon instance.
	 */
	class PointPolygon {
		double x = 0.0;
		double y = 0.0;

		PointPolygon(double in_x, double in_y) {
			x = in_x;
			y = in_y;
		}
	}
}
