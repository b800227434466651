/*
 * Stores chart layouts, indicator settings and drawing objects in a private SQLite database named
 * Midadex, using Android's SQLiteDatabase. openDatabase must run first: it sets the midadexDB
 * field that every other method uses, and it creates the drawingobject, chart and indicator tables
 * if they are missing. Rows are matched on chartID and indx, passed as string arguments built by
 * formatting the numbers and splitting on commas. Point lists, float lists and extra indicator
 * flags are kept as comma-separated text blobs through the private converters.
 */
package com.github.mikephil.charting.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.PointF;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.data.filter.Indicator;
import com.midadex.www.drawchart.PaintView;

import java.util.ArrayList;
import java.util.Locale;

public class DBOperation {

	/**
	 * Null until openDatabase runs; every other method dereferences it.
	 */
	SQLiteDatabase midadexDB;
	String table1;
	String table2;
	/**
	 * Shared by clearChart, loadChart, loadIndicator and remove, each of which reassigns it before
	 * use.
	 */
	Cursor cursor;
	Cursor cursor2;
	Cursor cursor3;

	public void openDatabase(Activity context) {

		// Private mode keeps the file to this app, and an existing database is opened as it is.
		midadexDB = context.openOrCreateDatabase("Midadex",
				Context.MODE_PRIVATE, null);
		
		// Each drawing object belongs to one chartID and indx pair. pointsValue and parameters
		// hold the comma text written by convertPointToByte and convertFloatToByte.
		String sqlStr = "CREATE TABLE IF NOT EXISTS drawingobject (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "chartID INT,"
				+ "indx INT,"
				+ "startTime INT,"
				+ "endTime INT,"
				+ "timeFrame,"
				+ "type INT,"
				+ "color INT,"
				+ "fillColor INT,"
				+ "width REAL,"
				+ "pointsValue BLOB,"
				+ "parameters BLOB);";
		
		midadexDB.execSQL(sqlStr);
		
		// The autoincrement id is separate from chartID, which the other methods use to find a
		// chart's row.
		sqlStr = "CREATE TABLE IF NOT EXISTS chart (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "chartID INT,"
				+ "symbol varchar(16),"
				+ "indicatorCount INT,"
				+ "interval INT);";
		
		midadexDB.execSQL(sqlStr);
		
		// One row per indicator, found by chartID and indx. exParameters holds the text from
		// convertParametersToBytes.
		sqlStr = "CREATE TABLE IF NOT EXISTS indicator (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "chartID     INT,"
				+ "parameter0  REAL,"
				+ "parameter1  REAL,"
				+ "parameter2  REAL,"
				+ "parameter3  REAL,"
				+ "lineWidth   INT,"
				+ "lineWidth1  INT,"
				+ "lineWidth2  INT,"
				+ "color0      INT,"
				+ "color1      INT,"
				+ "color2      INT,"
				+ "backColor   INT,"
				+ "upColor     INT,"
				+ "downColor   INT,"
				+ "upperLineWidth   INT,"
				+ "lowerLineWidth   INT,"
				+ "upperBand   REAL,"
				+ "lowerBand   REAL,"
				+ "lineType0   INT,"
				+ "lineType1   INT,"
				+ "lineType2   INT,"
				+ "ratio       REAL,"
				+ "abrev       varchar(8),"
				+ "indx        INT,"
				+ "type        INT,"
				+ "name        varchar(64),"
				+ "mkey        varchar(16),"
				+ "priceType       INT,"
				+ "exParameters  BLOB );";
		
		midadexDB.execSQL(sqlStr);
	}

	/**
	 * Reads the four fields in the order convertParametersToBytes writes them: "true,5,false,true"
	 * sets mChannel true, mGridColor 5, mShow false and mAddon true. Both directions use the
	 * platform default charset.
	 */
	private void convertBytesToParameters(byte[] bytes, Indicator ind) {
		String str = new String(bytes);
        String[] strValues = str.split(",");
        
        ind.mChannel = Boolean.parseBoolean(strValues[0]);
        ind.mGridColor = Integer.parseInt(strValues[1]);
        ind.mShow = Boolean.parseBoolean(strValues[2]);
        ind.mAddon = Boolean.parseBoolean(strValues[3]);
	}
	
	// Extra indicator flags are stored as comma-separated text.
	private byte[] convertParametersToBytes(Indicator ind) {
		String str = String.format("%b,%d,%b,%b", ind.mChannel,ind.mGridColor,ind.mShow,ind.mAddon);
		
		return str.getBytes();
	}
	
	/**
	 * Writes each point as "x,y," with Locale.US, so the decimal mark is a dot and never collides
	 * with the comma separator. The point (1.5, 2) gives "1.500000,2.000000,", and an empty list
	 * gives zero bytes.
	 */
	private byte[] convertPointToByte(ArrayList<PointF> bytes) {
		String str = new String();
		for (PointF point : bytes) {
			String s = String.format(Locale.US, "%f,%f,", point.x, point.y);
			str += s;
		}
		
		return str.getBytes();
	}
	
	/**
	 * Uses the same layout as convertPointToByte, one "v," per value: [0.5, 3] gives
	 * "0.500000,3.000000,".
	 */
	private byte[] convertFloatToByte(ArrayList<Float> bytes) {
		String str = new String();
		for (Float para : bytes) {
			String s = String.format(Locale.US, "%f,", para);
			str += s;
		}
		
		return str.getBytes();
	}
	
	/**
	 * Null gives null, unlike convertBytesToPointFs. Empty fields, such as a whole empty blob, are
	 * skipped, so "0.500000,3.000000," gives [0.5, 3.0].
	 */
	private ArrayList<Float> convertBytesToFloats(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		
		String str = new String(bytes);
        String[] strValues = str.split(",");
        
		ArrayList<Float> floats = new ArrayList<Float>();
		for (int i = 0; i < strValues.length; ++i) {
			if (!strValues[i].isEmpty()) {
				floats.add(Float.parseFloat(strValues[i]));
			}
		}
		
		return floats;
	}
	
	/**
	 * Values are read in x,y pairs. String.split drops the trailing empty field, so "1.0,2.0,"
	 * gives one point. A null blob gives no points.
	 */
	private ArrayList<PointF> convertBytesToPointFs(byte[] bytes) {
		if (bytes == null) {
			return new ArrayList<PointF>();
		}
		String str = new String(bytes);
        String[] strValues = str.split(",");
        
        ArrayList<PointF> points = new ArrayList<PointF>();
        int i = 0;
        // A non-empty field starts a pair and the field after it is taken as y, so
        // "1.0,2.0,3.0,4.0," gives (1,2) and (3,4).
        while (i < strValues.length) {
        	if (!strValues[i].isEmpty()) {
	        	PointF point = new PointF();
				point.x = Float.parseFloat(strValues[i++]);
				point.y = Float.parseFloat(strValues[i++]);
				
				points.add(point);
			} else {
				i++;
			}
		}
		
		return points;
	}

	/**
	 * Replaces every stored drawing object for the indicator's chartID and indx with objs,
	 * inserted in list order; an empty list just clears them.
	 */
	public void saveDrawingObject( Indicator ind, ArrayList<PaintView.DrawingObject> objs) {
		// Chart 2 with index 5 formats to "2,5", which splits into the two bound arguments.
		final String strCondition = String.format("%d,%d", ind.mChartID,ind.mIndex);
		String[] whereArgs = strCondition.split(",");
		// SQLite ignores case in table names, so drawingObject refers to the drawingobject table.
		midadexDB.execSQL("delete from drawingObject where chartID = ? and indx = ?", whereArgs);
		
		SQLiteStatement stat;
		String sqlStr;
		
		sqlStr = "INSERT INTO drawingObject"
				+ " (chartID,indx,startTime,endTime,timeFrame,type,color,fillColor,width,pointsValue,parameters)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?)";
		stat = midadexDB.compileStatement(sqlStr);
		// Clearing the bindings once is enough, because every pass below rebinds all eleven
		// parameters, either to a value or to NULL.
		stat.clearBindings();
		
		for (PaintView.DrawingObject obj : objs) {
			stat.bindLong(1, ind.mChartID);
			stat.bindLong(2, ind.mIndex);
			stat.bindLong(3, obj.mStartTime);
			stat.bindLong(4, obj.mEndTime);
			stat.bindLong(5, obj.mTimeFrame);
			stat.bindLong(6, obj.mType);
			stat.bindLong(7, obj.mColor);
			stat.bindLong(8, obj.mFillColor);
			stat.bindDouble(9, obj.mWidth);
			// A null point list is stored as NULL and reloads as an empty list, while a null
			// parameter list reloads as null.
			if (obj.mPointsValue != null) {
				stat.bindBlob(10, convertPointToByte(obj.mPointsValue));
			} else {
				stat.bindNull(10);
			}
			
			if (obj.mParameters != null) {
				stat.bindBlob(11, convertFloatToByte(obj.mParameters));
			} else {
				stat.bindNull(11);
			}
			
			stat.executeInsert();
		}
	}
	
	/**
	 * Reads back the rows saveDrawingObject wrote for the indicator's chartID and indx, in no
	 * declared order.
	 */
	public ArrayList<PaintView.DrawingObject> loadDrawingObject(Indicator ind) {

		final String strCondition = String.format("%d,%d", ind.mChartID,ind.mIndex);
		String strQuery = "SELECT * FROM drawingObject where chartID = ? and indx = ?";

		String[] condition = strCondition.split(",");

		Cursor cursor = midadexDB.rawQuery(strQuery, condition);
		int count = cursor.getCount();
		
		// Stays null when no row matches, so callers get null rather than an empty list.
		ArrayList<PaintView.DrawingObject> objs = null;
		if (count > 0) {
			objs = new ArrayList<PaintView.DrawingObject>();
		}
		
		if (cursor != null) {
			PaintView.DrawingObject obj;
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					obj = new PaintView.DrawingObject();
					obj.mStartTime = cursor.getLong(cursor.getColumnIndex("startTime"));
					obj.mEndTime = cursor.getLong(cursor.getColumnIndex("endTime"));
					obj.mTimeFrame = cursor.getInt(cursor.getColumnIndex("timeFrame"));
					obj.mType = cursor.getInt(cursor.getColumnIndex("type"));
					obj.mColor = cursor.getInt(cursor.getColumnIndex("color"));
					obj.mFillColor = cursor.getInt(cursor.getColumnIndex("fillColor"));
					obj.mWidth = cursor.getFloat(cursor.getColumnIndex("width"));
					
					byte[] pointsBytes = cursor.getBlob(cursor.getColumnIndex("pointsValue"));
					obj.mPointsValue = convertBytesToPointFs(pointsBytes);
					
					byte[] parameterBytes = cursor.getBlob(cursor.getColumnIndex("parameters"));
					obj.mParameters = convertBytesToFloats(parameterBytes);
					
					cursor.moveToNext();
					
					// Gives mPoints one new zero point per stored point, so both lists have the
					// same length; only mPointsValue carries the saved coordinates.
					for (PointF point : obj.mPointsValue) {
						PointF np = new PointF();
						obj.mPoints.add(np);
					}
					
					objs.add(obj);
				}
				cursor.close();
			}
		}
		
		return objs;
	}
	
    public void clearChart() {
        // The always-true condition deletes every chart row; indicator and drawing object rows are
        // left in place.
        final String strCondition = "1=1 ";
        
        String whereClause = "delete from chart where " + strCondition;
        midadexDB.execSQL(whereClause);
        
        String strQuery = "SELECT * FROM chart ";
        cursor = midadexDB.rawQuery(strQuery, null);
        
        if (cursor != null) {
            String symbol, interval;
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {

                    symbol = cursor.getString(cursor.getColumnIndex("symbol"));
                    interval = cursor.getString(cursor.getColumnIndex("interval"));
                    
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
    }
    
    public void insertChart(CandleStickChart chart) {
    	String sql = "insert into chart(chartID,symbol,indicatorCount,interval) values(?,?,?,?)";
    	// indicatorCount is the size of the chart's current indicator list. chartID is not a key
    	// in the table, so inserting the same chart twice leaves two rows.
    	Object[] args = {chart.mIndex, chart.mSymbol, chart.getArrayIndicator().size(), chart.mInterval};
    	
    	midadexDB.execSQL(sql, args);
    }
    
    /**
     * Deletes the chart's row and then all its indicator rows; drawing object rows are not
     * touched.
     */
    public void deleteChart(CandleStickChart chart) {
    	final String strCondition = String.format("%d", chart.mIndex);
    	
    	String sql = "delete from chart where chartID = ?";
    	String[] args = strCondition.split(",");
    	
    	midadexDB.execSQL(sql, args);
    	
    	deleteIndicator(chart);
    }
    
    /**
     * Rewrites symbol, indicator count and interval for rows whose chartID equals chart.mIndex.
     * When no such row exists nothing is written, because update does not insert.
     */
    public void updateChart(CandleStickChart chart) {
    	ContentValues cv = new ContentValues();
    	
    	cv.put("symbol", chart.mSymbol);
    	cv.put("indicatorCount", chart.getArrayIndicator().size());
    	cv.put("interval", chart.mInterval);
    	
    	String whereClause = String.format("chartID = ?");
    	final String strCondition = String.format("%d", chart.mIndex);
    	
    	String[] args = strCondition.split(",");
    	midadexDB.update("chart", cv, whereClause, args);
    }
    
    /**
     * Appends one ChartArchive per chart row to the caller's list, ordered by chartID; the list is
     * not cleared first.
     */
    public void loadChart(ArrayList<ChartArchive> charts) {
    	String strQuery = "SELECT * FROM chart ORDER BY chartID";
        cursor = midadexDB.rawQuery(strQuery, null);
        if (cursor != null) {
        	ChartArchive ind;
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					ind = new ChartArchive();
					ind.mSymbol = cursor.getString(cursor.getColumnIndex("symbol"));
					ind.mInterval = cursor.getInt(cursor.getColumnIndex("interval"));
					ind.mChartId = cursor.getInt(cursor.getColumnIndex("chartID"));
					// Keeps every loaded interval at 1 or above: a stored 0 or negative value
					// becomes 1.
					if (ind.mInterval <= 0) {
						ind.mInterval = 1;
					}
					charts.add(ind);
					
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
    }
    
    /**
     * Removes the single indicator row for this chartID and indx pair.
     */
    public void deleteIndicator(Indicator ind) {
    	final String strCondition = String.format("%d,%d", ind.mChartID,ind.mIndex);
    	
    	String sql = "delete from indicator where chartID = ? and indx = ?";
    	String[] args = strCondition.split(",");
    	
    	midadexDB.execSQL(sql, args);
    }
    
    /**
     * Removes every indicator row of the chart, whatever its indx.
     */
    public void deleteIndicator(CandleStickChart chart) {
    	final String strCondition = String.format("%d", chart.mIndex);
    	
    	String sql = "delete from indicator where chartID = ? ";
    	String[] args = strCondition.split(",");
    	
    	midadexDB.execSQL(sql, args);
    }
    
    /**
     * Overwrites every column except chartID on the row matching the indicator's chartID and indx.
     * With no such row nothing changes, so the row must first come from insertIndicator. Needs at
     * least four mParameters and three entries each in mlineWidth, mColors and mLineType.
     */
    public void updateIndicator(Indicator ind) {
    	ContentValues cv = new ContentValues();
    	cv.put("parameter0", ind.mParameters[0]);
    	cv.put("parameter1", ind.mParameters[1]);
    	cv.put("parameter2", ind.mParameters[2]);
    	cv.put("parameter3", ind.mParameters[3]);
    	cv.put("lineWidth",   ind.mlineWidth[0]);
    	cv.put("lineWidth1",  ind.mlineWidth[1]);
    	cv.put("lineWidth2",  ind.mlineWidth[2]);
    	cv.put("color0",      ind.mColors[0]);
    	cv.put("color1",      ind.mColors[1]);
    	cv.put("color2",      ind.mColors[2]);
    	cv.put("backColor",   ind.mBackgroundColor);
    	cv.put("upColor",     ind.mUpColor);
    	cv.put("downColor",   ind.mDownColor);
    	cv.put("upperLineWidth", ind.mUpperBandLineWidth);
    	// SQLite matches column names without regard to case, so LowerLineWidth and LowerBand set
    	// lowerLineWidth and lowerBand.
    	cv.put("LowerLineWidth", ind.mLowerBandLineWidth);
    	cv.put("upperBand",   ind.mUpperBand);
    	cv.put("LowerBand",   ind.mLowerBand);
    	// Line types are chars stored as their int codes, and loadIndicator casts them back.
    	cv.put("lineType0",   (int) ind.mLineType[0]);
    	cv.put("lineType1",   (int) ind.mLineType[1]);
    	cv.put("lineType2",   (int) ind.mLineType[2]);
    	cv.put("ratio",       ind.mRatio);
    	cv.put("abrev",       ind.mAbrev);
    	cv.put("indx",        ind.mIndex);
    	cv.put("type",        ind.mType);
    	cv.put("name",        ind.mName);
    	cv.put("mkey",        ind.mKey);
    	cv.put("priceType",       ind.mPriceType);
        
    	cv.put("exParameters",  convertParametersToBytes(ind));
    	
    	final String strCondition = String.format("%d,%d", ind.mChartID,ind.mIndex);
        
        String whereClause = String.format("chartID = ? and indx = ?");
        	
        String[] args = strCondition.split(",");
        
        midadexDB.update("indicator", cv, whereClause, args);
    }

    /**
     * Deletes any row with the same chartID and indx first, so the insert replaces that row rather
     * than duplicating it.
     */
    public void insertIndicator(Indicator ind) {
    	final String strCondition = String.format("%d,%d", ind.mChartID,ind.mIndex);
    	
    	String sql = "delete from indicator where chartID = ? and indx = ?";
    	String[] args = strCondition.split(",");
    	
    	midadexDB.execSQL(sql, args);
    	
    	SQLiteStatement stat;
        String sqlStr;
    
        sqlStr = "insert into indicator("
        		+ "chartID,"
        		+ "parameter0,"
        		+ "parameter1,"
        		+ "parameter2,"
        		+ "parameter3,"
        		+ "lineWidth,"
        		+ "lineWidth1,"
        		+ "lineWidth2,"
        		+ "color0,"
        		+ "color1,"
        		+ "color2,"
        		+ "lineType0,"
        		+ "lineType1,"
        		+ "lineType2,"
        		+ "ratio,"
        		+ "abrev,"
        		+ "indx,"
        		+ "type,"
        		+ "name,"
        		+ "mkey,"
        		+ "priceType,"
        		+ "backColor,"
        		+ "upColor,"
        		+ "downColor,"
        		+ "upperLineWidth,"
        		+ "lowerLineWidth,"
        		+ "upperBand,"
        		+ "lowerBand,"
        		+ "exParameters"
        		+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        
        stat = midadexDB.compileStatement(sqlStr);
        stat.clearBindings();

        // Parameter numbers follow the column list above, not the table's column order: 21 is
        // priceType and 22 is backColor.
        stat.bindLong(1, ind.mChartID);
        stat.bindDouble(2, ind.mParameters[0]);
        stat.bindDouble(3, ind.mParameters[1]);
        stat.bindDouble(4, ind.mParameters[2]);
        stat.bindDouble(5, ind.mParameters[3]);
        stat.bindLong(6, ind.mlineWidth[0]);
        stat.bindLong(7, ind.mlineWidth[1]);
        stat.bindLong(8, ind.mlineWidth[2]);
        stat.bindLong(9, ind.mColors[0]);
        stat.bindLong(10, ind.mColors[1]);
        stat.bindLong(11, ind.mColors[2]);
        stat.bindLong(12, ind.mLineType[0]);
        stat.bindLong(13, ind.mLineType[1]);
        stat.bindLong(14, ind.mLineType[2]);
        stat.bindDouble(15, ind.mRatio);
        stat.bindString(16, ind.mAbrev);
        stat.bindLong(17, ind.mIndex);
        stat.bindLong(18, ind.mType);
        stat.bindString(19, ind.mName);
        // Android's bindString rejects null, so a null key is left unbound, and an unbound
        // parameter is stored as NULL.
        if (ind.mKey != null) {
        	stat.bindString(20, ind.mKey);
		}
        stat.bindLong(21, ind.mPriceType);
        stat.bindLong(22, ind.mBackgroundColor);
        stat.bindLong(23, ind.mUpColor);
        stat.bindLong(24, ind.mDownColor);
        stat.bindLong(25, ind.mUpperBandLineWidth);
        stat.bindLong(26, ind.mLowerBandLineWidth);
        stat.bindDouble(27, ind.mUpperBand);
        stat.bindDouble(28, ind.mLowerBand);
        
        stat.bindBlob(29, convertParametersToBytes(ind));
        
        stat.executeInsert();
    }
    
    /**
     * Appends a new Indicator per row to the caller's list, sorted by chartID and then indx,
     * without clearing the list first.
     */
    public void loadIndicator(ArrayList<Indicator> indicators) {
    	String strQuery = "SELECT * FROM indicator ORDER BY chartID,indx";
        cursor = midadexDB.rawQuery(strQuery, null);
        if (cursor != null) {
        	Indicator ind;
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					ind = new Indicator();
					ind.mChartID = cursor.getInt(cursor.getColumnIndex("chartID"));
					ind.mParameters[0] = cursor.getFloat(cursor.getColumnIndex("parameter0"));
					ind.mParameters[1] = cursor.getFloat(cursor.getColumnIndex("parameter1"));
					ind.mParameters[2] = cursor.getFloat(cursor.getColumnIndex("parameter2"));
					ind.mParameters[3] = cursor.getFloat(cursor.getColumnIndex("parameter3"));
					ind.mlineWidth[0] = cursor.getInt(cursor.getColumnIndex("lineWidth"));
					ind.mlineWidth[1] = cursor.getInt(cursor.getColumnIndex("lineWidth1"));
					ind.mlineWidth[2] = cursor.getInt(cursor.getColumnIndex("lineWidth2"));
					ind.mColors[0] = cursor.getInt(cursor.getColumnIndex("color0"));
					ind.mColors[1] = cursor.getInt(cursor.getColumnIndex("color1"));
					ind.mColors[2] = cursor.getInt(cursor.getColumnIndex("color2"));
					ind.mBackgroundColor = cursor.getInt(cursor.getColumnIndex("backColor"));
					ind.mUpColor = cursor.getInt(cursor.getColumnIndex("upColor"));
					ind.mDownColor = cursor.getInt(cursor.getColumnIndex("downColor"));
					ind.mUpperBandLineWidth = cursor.getInt(cursor.getColumnIndex("upperLineWidth"));
					ind.mLowerBandLineWidth = cursor.getInt(cursor.getColumnIndex("lowerLineWidth"));
					ind.mUpperBand = cursor.getFloat(cursor.getColumnIndex("upperBand"));
					ind.mLowerBand = cursor.getFloat(cursor.getColumnIndex("lowerBand"));
					ind.mLineType[0] = (char)cursor.getInt(cursor.getColumnIndex("lineType0"));
					ind.mLineType[1] = (char)cursor.getInt(cursor.getColumnIndex("lineType1"));
					ind.mLineType[2] = (char)cursor.getInt(cursor.getColumnIndex("lineType2"));
					ind.mRatio = cursor.getFloat(cursor.getColumnIndex("ratio"));
					ind.mAbrev = cursor.getString(cursor.getColumnIndex("abrev"));
					ind.mIndex = cursor.getInt(cursor.getColumnIndex("indx"));
					ind.mType = cursor.getInt(cursor.getColumnIndex("type"));
					ind.mName = cursor.getString(cursor.getColumnIndex("name"));
					ind.mKey = cursor.getString(cursor.getColumnIndex("mkey"));
					ind.mPriceType = cursor.getInt(cursor.getColumnIndex("priceType"));
					
					// The extra flags come from the text blob that convertParametersToBytes wrote.
					byte[] blob = cursor.getBlob(cursor.getColumnIndex("exParameters"));
					convertBytesToParameters(blob, ind);
					
					indicators.add(ind);
					
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
      
    }
    
    /**
     * Deletes every indicator row whose indx equals id, in all charts, since chartID is not part
     * of the condition.
     */
    public void remove(int id) {
       
        final String strCondition = String.format("%d", id);
        
        String strQuery = "SELECT * FROM indicator where indx = ? ";
        String[] whereArgs = strCondition.split(",");
        
        cursor = midadexDB.rawQuery(strQuery, whereArgs);
        
        if (cursor != null) {
            String abrev, indx;
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {

                    abrev = cursor.getString(cursor.getColumnIndex("abrev"));
                    indx = cursor.getString(cursor.getColumnIndex("indx"));
                    cursor.moveToNext();
                    
                }
                cursor.close();
            }
        }
        
        table1 = "indicator";
        String whereClause = "indx=?";
        
        // Reuses the one-element argument array built for the query above.
        midadexDB.delete(table1, whereClause, whereArgs);
        
    }
    
	public void migrate(int i, int j) {
		
	}
}
