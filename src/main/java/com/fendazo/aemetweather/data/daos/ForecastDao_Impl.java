/*
 * Stores, deletes and reads Forecast rows in the forecasts table of a Room database. The
 * constructor builds three reusable statement helpers: an insert, a delete by id and a delete by
 * favoriteKey. The write methods run these inside their own transactions. All three read methods
 * share one SELECT that filters by favoriteKey and type and keeps only rows whose toDate lies
 * after the current time. getFirstForecast runs it once on the calling thread, while the two
 * LiveData methods re-run it whenever the forecasts table is invalidated. Dates, enum-like fields
 * and the Boolean pass through converters or a 1/0 mapping when written and the matching reverse
 * step when read, so both paths must change together.
 */
package com.fendazo.aemetweather.data.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fendazo.aemetweather.data.converters.DateConverter;
import com.fendazo.aemetweather.data.converters.ForecastTypeConverter;
import com.fendazo.aemetweather.data.converters.TimePeriodConverter;
import com.fendazo.aemetweather.data.converters.WeatherStateConverter;
import com.fendazo.aemetweather.data.converters.WindDirectionConverter;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.data.enums.ForecastType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ForecastDao against the single RoomDatabase given to the constructor; each member
 * below reads or writes only the forecasts table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ForecastDao_Impl implements ForecastDao {
  // Database that every statement and query runs against; it also supplies the transaction calls
  // and the invalidation tracker that the LiveData methods depend on.
  private final RoomDatabase __db;

  // Holds the INSERT text and a bind routine that fills it from one Forecast; only insert uses it.
  private final EntityInsertionAdapter<Forecast> __insertionAdapterOfForecast;

  // Deletes by primary key alone, so no Forecast field other than id decides which row goes.
  private final EntityDeletionOrUpdateAdapter<Forecast> __deletionAdapterOfForecast;

  // Shared statement used only by deleteForecats; it must be acquired before binding and released
  // afterwards so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteForecats;

  // Only builds the three helpers; no SQL runs until one of the DAO methods is called.
  public ForecastDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfForecast = new EntityInsertionAdapter<Forecast>(__db) {
      @Override
      protected String createQuery() {
        // The nineteen placeholders map by position to the column list, so bind below must use
        // index 1 for id through 19 for first. Adding a column means changing the list, the VALUES
        // count and bind together. OR ABORT makes a constraint clash, such as a repeated id, abort
        // the statement and throw. insert then never marks its transaction successful, so the
        // transaction rolls back.
        return "INSERT OR ABORT INTO `forecasts` (`id`,`sinceDate`,`toDate`,`period`,`state`,`windSpeed`,`windStreak`,`windDirection`,`currentTemperature`,`minimumTemperature`,`maximumTemperature`,`thermalSensation`,`snowAltitude`,`ultraViolet`,`precipitation`,`relativeHumidity`,`favoriteKey`,`type`,`first`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Forecast value) {
        // Every nullable field is checked first because passing a boxed null to bindLong would
        // unbox it and throw; a null field is stored as SQL NULL instead.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        // Dates are turned into a Long by DateConverter before binding, and the read methods pass
        // the stored Long back through the same converter; the stored toDate number is what the
        // SELECT's time filter compares against.
        final Long _tmp = DateConverter.fromDate(value.sinceDate);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.fromDate(value.toDate);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        // Enum-like fields are stored as the strings their converters return, and a null from a
        // converter is stored as NULL; the reads depend on the matching to-methods accepting these
        // same strings.
        final String _tmp_2 = TimePeriodConverter.fromTimePeriod(value.period);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3 = WeatherStateConverter.fromWeatherState(value.state);
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        // Numeric fields are unboxed and widened to long for bindLong, so they are stored as
        // SQLite integers and read back with getInt.
        if (value.windSpeed == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.windSpeed);
        }
        if (value.windStreak == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.windStreak);
        }
        final String _tmp_4 = WindDirectionConverter.fromWindDirection(value.windDirection);
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_4);
        }
        if (value.currentTemperature == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.currentTemperature);
        }
        if (value.minimumTemperature == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.minimumTemperature);
        }
        if (value.maximumTemperature == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.maximumTemperature);
        }
        if (value.thermalSensation == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.thermalSensation);
        }
        if (value.snowAltitude == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.snowAltitude);
        }
        if (value.ultraViolet == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.ultraViolet);
        }
        if (value.precipitation == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.precipitation);
        }
        if (value.relativeHumidity == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.relativeHumidity);
        }
        if (value.favoriteKey == null) {
          stmt.bindNull(17);
        } else {
          // favoriteKey is stored unchanged; it is the value that deleteForecats and all three
          // reads filter on.
          stmt.bindString(17, value.favoriteKey);
        }
        // type is stored as the converter's string, and the reads bind their ForecastType argument
        // through the same converter, so the two strings must match for a row to be found.
        final String _tmp_5 = ForecastTypeConverter.fromForecastType(value.type);
        if (_tmp_5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_5);
        }
        // SQLite has no Boolean type, so first becomes 1 for true, 0 for false and NULL for null;
        // the reads turn any nonzero value back into true.
        final Integer _tmp_6;
        if (value.first == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.first ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_6);
        }
      }
    };
    this.__deletionAdapterOfForecast = new EntityDeletionOrUpdateAdapter<Forecast>(__db) {
      @Override
      protected String createQuery() {
        // Only the id is bound. A Forecast whose id is null binds NULL, and because NULL = NULL is
        // never true in SQL, no row is deleted.
        return "DELETE FROM `forecasts` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Forecast value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteForecats = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row with the given key, whatever its type or dates. A null key binds NULL,
        // which matches no row, as in the delete by id.
        final String _query = "DELETE FROM forecasts WHERE `favoriteKey` = ?";
        return _query;
      }
    };
  }

  // The assert throws if the caller is inside a suspending transaction. The insert then runs in
  // its own transaction: setTransactionSuccessful is reached only when the insert did not throw,
  // so endTransaction in finally either commits or rolls back.
  @Override
  public void insert(final Forecast forecast) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfForecast.insert(forecast);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Forecast forecast) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE; it returns the number of rows removed, which this
      // method discards.
      __deletionAdapterOfForecast.handle(forecast);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Binds the key before opening the transaction, then runs the DELETE inside it.
  @Override
  public void deleteForecats(final String favoriteKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForecats.acquire();
    int _argIndex = 1;
    if (favoriteKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, favoriteKey);
    }
    // The outer finally hands the statement back even if the delete or the transaction throws. The
    // inner finally ends the transaction first, so the order is commit or rollback, then release.
    try {
      __db.beginTransaction();
      try {
        // Returns the number of deleted rows, which is not used here; a key with no rows is simply
        // a no-op.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteForecats.release(_stmt);
    }
  }

  // Runs the time-filtered SELECT once on the calling thread and maps only the first row, or
  // returns null when no row matches.
  @Override
  public Forecast getFirstForecast(final String favoriteKey, final ForecastType forecastType) {
    // strftime('%s','now') gives the current Unix time in whole seconds, and multiplying by 1000
    // moves it to a thousandfold scale. At 1,700 seconds the threshold is 1,700,000, and only rows
    // whose stored toDate Long is greater pass. The threshold is computed each time SQLite runs
    // the query.
    final String _sql = "SELECT * FROM forecasts WHERE `favoriteKey` = ? AND `type` = ? AND `toDate` > strftime('%s','now') * 1000";
    // Takes a pooled query object sized for two arguments; it goes back to the pool in the finally
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (favoriteKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, favoriteKey);
    }
    _argIndex = 2;
    // The type is bound as its converter string so that it matches what insert wrote for the same
    // ForecastType.
    final String _tmp = ForecastTypeConverter.fromForecastType(forecastType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the bound query with no cancellation signal, so the caller waits until the cursor is
    // returned.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A column missing from
      // the result throws IllegalArgumentException before any mapping starts.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSinceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sinceDate");
      final int _cursorIndexOfToDate = CursorUtil.getColumnIndexOrThrow(_cursor, "toDate");
      final int _cursorIndexOfPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "period");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfWindSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "windSpeed");
      final int _cursorIndexOfWindStreak = CursorUtil.getColumnIndexOrThrow(_cursor, "windStreak");
      final int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "windDirection");
      final int _cursorIndexOfCurrentTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemperature");
      final int _cursorIndexOfMinimumTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumTemperature");
      final int _cursorIndexOfMaximumTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumTemperature");
      final int _cursorIndexOfThermalSensation = CursorUtil.getColumnIndexOrThrow(_cursor, "thermalSensation");
      final int _cursorIndexOfSnowAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "snowAltitude");
      final int _cursorIndexOfUltraViolet = CursorUtil.getColumnIndexOrThrow(_cursor, "ultraViolet");
      final int _cursorIndexOfPrecipitation = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitation");
      final int _cursorIndexOfRelativeHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "relativeHumidity");
      final int _cursorIndexOfFavoriteKey = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteKey");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFirst = CursorUtil.getColumnIndexOrThrow(_cursor, "first");
      final Forecast _result;
      // moveToFirst returns false on an empty cursor, which gives the null result. Any further
      // matching rows are ignored, and since the SQL has no ORDER BY, SQLite decides which
      // matching row comes first.
      if (_cursor.moveToFirst()) {
        _result = new Forecast();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          // id and every numeric column are read with getInt into Integer fields, with an isNull
          // check first so that NULL stays null instead of becoming 0.
          _result.id = _cursor.getInt(_cursorIndexOfId);
        }
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSinceDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfSinceDate);
        }
        _result.sinceDate = DateConverter.toDate(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfToDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfToDate);
        }
        _result.toDate = DateConverter.toDate(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPeriod)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPeriod);
        }
        _result.period = TimePeriodConverter.toTimePeriod(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfState);
        }
        _result.state = WeatherStateConverter.toWeatherState(_tmp_4);
        if (_cursor.isNull(_cursorIndexOfWindSpeed)) {
          _result.windSpeed = null;
        } else {
          _result.windSpeed = _cursor.getInt(_cursorIndexOfWindSpeed);
        }
        if (_cursor.isNull(_cursorIndexOfWindStreak)) {
          _result.windStreak = null;
        } else {
          _result.windStreak = _cursor.getInt(_cursorIndexOfWindStreak);
        }
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfWindDirection)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfWindDirection);
        }
        _result.windDirection = WindDirectionConverter.toWindDirection(_tmp_5);
        if (_cursor.isNull(_cursorIndexOfCurrentTemperature)) {
          _result.currentTemperature = null;
        } else {
          _result.currentTemperature = _cursor.getInt(_cursorIndexOfCurrentTemperature);
        }
        if (_cursor.isNull(_cursorIndexOfMinimumTemperature)) {
          _result.minimumTemperature = null;
        } else {
          _result.minimumTemperature = _cursor.getInt(_cursorIndexOfMinimumTemperature);
        }
        if (_cursor.isNull(_cursorIndexOfMaximumTemperature)) {
          _result.maximumTemperature = null;
        } else {
          _result.maximumTemperature = _cursor.getInt(_cursorIndexOfMaximumTemperature);
        }
        if (_cursor.isNull(_cursorIndexOfThermalSensation)) {
          _result.thermalSensation = null;
        } else {
          _result.thermalSensation = _cursor.getInt(_cursorIndexOfThermalSensation);
        }
        if (_cursor.isNull(_cursorIndexOfSnowAltitude)) {
          _result.snowAltitude = null;
        } else {
          _result.snowAltitude = _cursor.getInt(_cursorIndexOfSnowAltitude);
        }
        if (_cursor.isNull(_cursorIndexOfUltraViolet)) {
          _result.ultraViolet = null;
        } else {
          _result.ultraViolet = _cursor.getInt(_cursorIndexOfUltraViolet);
        }
        if (_cursor.isNull(_cursorIndexOfPrecipitation)) {
          _result.precipitation = null;
        } else {
          _result.precipitation = _cursor.getInt(_cursorIndexOfPrecipitation);
        }
        if (_cursor.isNull(_cursorIndexOfRelativeHumidity)) {
          _result.relativeHumidity = null;
        } else {
          _result.relativeHumidity = _cursor.getInt(_cursorIndexOfRelativeHumidity);
        }
        if (_cursor.isNull(_cursorIndexOfFavoriteKey)) {
          _result.favoriteKey = null;
        } else {
          _result.favoriteKey = _cursor.getString(_cursorIndexOfFavoriteKey);
        }
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfType);
        }
        _result.type = ForecastTypeConverter.toForecastType(_tmp_6);
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfFirst)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfFirst);
        }
        final Boolean _tmp_8;
        if (_tmp_7 == null) {
          _tmp_8 = null;
        } else {
          // Any nonzero stored value reads as true: 1 and 2 both give true, 0 gives false and NULL
          // gives null.
          _tmp_8 = _tmp_7 != 0;
        }
        _result.first = _tmp_8;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Binds the two arguments once and hands the statement to a Callable. Room's invalidation
  // tracker runs that Callable on the database's query executor to compute each LiveData value.
  @Override
  public LiveData<Forecast> getFirstForecastLive(final String favoriteKey,
      final ForecastType forecastType) {
    final String _sql = "SELECT * FROM forecasts WHERE `favoriteKey` = ? AND `type` = ? AND `toDate` > strftime('%s','now') * 1000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (favoriteKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, favoriteKey);
    }
    _argIndex = 2;
    final String _tmp = ForecastTypeConverter.fromForecastType(forecastType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Observing the forecasts table means an insert or delete in it marks the LiveData stale and
    // re-runs call(); false means the query is not wrapped in a transaction. The time threshold is
    // recomputed on each run. A row whose toDate has merely passed stays in the emitted value
    // until the next run.
    return __db.getInvalidationTracker().createLiveData(new String[]{"forecasts"}, false, new Callable<Forecast>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Forecast call() throws Exception {
        // Unlike getFirstForecast, this does not release the statement after querying, because the
        // next invalidation runs it again with the same arguments.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSinceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sinceDate");
          final int _cursorIndexOfToDate = CursorUtil.getColumnIndexOrThrow(_cursor, "toDate");
          final int _cursorIndexOfPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "period");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfWindSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "windSpeed");
          final int _cursorIndexOfWindStreak = CursorUtil.getColumnIndexOrThrow(_cursor, "windStreak");
          final int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "windDirection");
          final int _cursorIndexOfCurrentTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemperature");
          final int _cursorIndexOfMinimumTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumTemperature");
          final int _cursorIndexOfMaximumTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumTemperature");
          final int _cursorIndexOfThermalSensation = CursorUtil.getColumnIndexOrThrow(_cursor, "thermalSensation");
          final int _cursorIndexOfSnowAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "snowAltitude");
          final int _cursorIndexOfUltraViolet = CursorUtil.getColumnIndexOrThrow(_cursor, "ultraViolet");
          final int _cursorIndexOfPrecipitation = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitation");
          final int _cursorIndexOfRelativeHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "relativeHumidity");
          final int _cursorIndexOfFavoriteKey = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteKey");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfFirst = CursorUtil.getColumnIndexOrThrow(_cursor, "first");
          final Forecast _result;
          // With no matching row the result is null, and the LiveData then emits null to its
          // observers.
          if (_cursor.moveToFirst()) {
            _result = new Forecast();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _result.id = null;
            } else {
              _result.id = _cursor.getInt(_cursorIndexOfId);
            }
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSinceDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfSinceDate);
            }
            _result.sinceDate = DateConverter.toDate(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfToDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfToDate);
            }
            _result.toDate = DateConverter.toDate(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPeriod)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfPeriod);
            }
            _result.period = TimePeriodConverter.toTimePeriod(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfState);
            }
            _result.state = WeatherStateConverter.toWeatherState(_tmp_4);
            if (_cursor.isNull(_cursorIndexOfWindSpeed)) {
              _result.windSpeed = null;
            } else {
              _result.windSpeed = _cursor.getInt(_cursorIndexOfWindSpeed);
            }
            if (_cursor.isNull(_cursorIndexOfWindStreak)) {
              _result.windStreak = null;
            } else {
              _result.windStreak = _cursor.getInt(_cursorIndexOfWindStreak);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfWindDirection)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfWindDirection);
            }
            _result.windDirection = WindDirectionConverter.toWindDirection(_tmp_5);
            if (_cursor.isNull(_cursorIndexOfCurrentTemperature)) {
              _result.currentTemperature = null;
            } else {
              _result.currentTemperature = _cursor.getInt(_cursorIndexOfCurrentTemperature);
            }
            if (_cursor.isNull(_cursorIndexOfMinimumTemperature)) {
              _result.minimumTemperature = null;
            } else {
              _result.minimumTemperature = _cursor.getInt(_cursorIndexOfMinimumTemperature);
            }
            if (_cursor.isNull(_cursorIndexOfMaximumTemperature)) {
              _result.maximumTemperature = null;
            } else {
              _result.maximumTemperature = _cursor.getInt(_cursorIndexOfMaximumTemperature);
            }
            if (_cursor.isNull(_cursorIndexOfThermalSensation)) {
              _result.thermalSensation = null;
            } else {
              _result.thermalSensation = _cursor.getInt(_cursorIndexOfThermalSensation);
            }
            if (_cursor.isNull(_cursorIndexOfSnowAltitude)) {
              _result.snowAltitude = null;
            } else {
              _result.snowAltitude = _cursor.getInt(_cursorIndexOfSnowAltitude);
            }
            if (_cursor.isNull(_cursorIndexOfUltraViolet)) {
              _result.ultraViolet = null;
            } else {
              _result.ultraViolet = _cursor.getInt(_cursorIndexOfUltraViolet);
            }
            if (_cursor.isNull(_cursorIndexOfPrecipitation)) {
              _result.precipitation = null;
            } else {
              _result.precipitation = _cursor.getInt(_cursorIndexOfPrecipitation);
            }
            if (_cursor.isNull(_cursorIndexOfRelativeHumidity)) {
              _result.relativeHumidity = null;
            } else {
              _result.relativeHumidity = _cursor.getInt(_cursorIndexOfRelativeHumidity);
            }
            if (_cursor.isNull(_cursorIndexOfFavoriteKey)) {
              _result.favoriteKey = null;
            } else {
              _result.favoriteKey = _cursor.getString(_cursorIndexOfFavoriteKey);
            }
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfType);
            }
            _result.type = ForecastTypeConverter.toForecastType(_tmp_6);
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfFirst)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfFirst);
            }
            final Boolean _tmp_8;
            if (_tmp_7 == null) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _tmp_7 != 0;
            }
            _result.first = _tmp_8;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays bound for later runs.
          _cursor.close();
        }
      }
    });
  }

  // Uses the same filter and re-run behaviour as getFirstForecastLive, but maps every matching row
  // into a list instead of only the first.
  @Override
  public LiveData<List<Forecast>> getForecatsLive(final String favoriteKey,
      final ForecastType forecastType) {
    final String _sql = "SELECT * FROM forecasts WHERE `favoriteKey` = ? AND `type` = ? AND `toDate` > strftime('%s','now') * 1000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (favoriteKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, favoriteKey);
    }
    _argIndex = 2;
    final String _tmp = ForecastTypeConverter.fromForecastType(forecastType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // This Callable is separate from the one in getFirstForecastLive, so each returned LiveData
    // owns its own bound statement and releases it only when garbage-collected.
    return __db.getInvalidationTracker().createLiveData(new String[]{"forecasts"}, false, new Callable<List<Forecast>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Forecast> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSinceDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sinceDate");
          final int _cursorIndexOfToDate = CursorUtil.getColumnIndexOrThrow(_cursor, "toDate");
          final int _cursorIndexOfPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "period");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfWindSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "windSpeed");
          final int _cursorIndexOfWindStreak = CursorUtil.getColumnIndexOrThrow(_cursor, "windStreak");
          final int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "windDirection");
          final int _cursorIndexOfCurrentTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTemperature");
          final int _cursorIndexOfMinimumTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumTemperature");
          final int _cursorIndexOfMaximumTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumTemperature");
          final int _cursorIndexOfThermalSensation = CursorUtil.getColumnIndexOrThrow(_cursor, "thermalSensation");
          final int _cursorIndexOfSnowAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "snowAltitude");
          final int _cursorIndexOfUltraViolet = CursorUtil.getColumnIndexOrThrow(_cursor, "ultraViolet");
          final int _cursorIndexOfPrecipitation = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitation");
          final int _cursorIndexOfRelativeHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "relativeHumidity");
          final int _cursorIndexOfFavoriteKey = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteKey");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfFirst = CursorUtil.getColumnIndexOrThrow(_cursor, "first");
          // The list is sized to the row count; with no matches the loop never runs and an empty
          // list, not null, is emitted.
          final List<Forecast> _result = new ArrayList<Forecast>(_cursor.getCount());
          // A fresh cursor sits before the first row, so moveToNext visits the first row on its
          // first call and returns false after the last; for three rows the body runs three times.
          while(_cursor.moveToNext()) {
            final Forecast _item;
            // A new Forecast is built for each row, so the emitted list holds no shared instances.
            _item = new Forecast();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getInt(_cursorIndexOfId);
            }
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSinceDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfSinceDate);
            }
            _item.sinceDate = DateConverter.toDate(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfToDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfToDate);
            }
            _item.toDate = DateConverter.toDate(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPeriod)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfPeriod);
            }
            _item.period = TimePeriodConverter.toTimePeriod(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfState);
            }
            _item.state = WeatherStateConverter.toWeatherState(_tmp_4);
            if (_cursor.isNull(_cursorIndexOfWindSpeed)) {
              _item.windSpeed = null;
            } else {
              _item.windSpeed = _cursor.getInt(_cursorIndexOfWindSpeed);
            }
            if (_cursor.isNull(_cursorIndexOfWindStreak)) {
              _item.windStreak = null;
            } else {
              _item.windStreak = _cursor.getInt(_cursorIndexOfWindStreak);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfWindDirection)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfWindDirection);
            }
            _item.windDirection = WindDirectionConverter.toWindDirection(_tmp_5);
            if (_cursor.isNull(_cursorIndexOfCurrentTemperature)) {
              _item.currentTemperature = null;
            } else {
              _item.currentTemperature = _cursor.getInt(_cursorIndexOfCurrentTemperature);
            }
            if (_cursor.isNull(_cursorIndexOfMinimumTemperature)) {
              _item.minimumTemperature = null;
            } else {
              _item.minimumTemperature = _cursor.getInt(_cursorIndexOfMinimumTemperature);
            }
            if (_cursor.isNull(_cursorIndexOfMaximumTemperature)) {
              _item.maximumTemperature = null;
            } else {
              _item.maximumTemperature = _cursor.getInt(_cursorIndexOfMaximumTemperature);
            }
            if (_cursor.isNull(_cursorIndexOfThermalSensation)) {
              _item.thermalSensation = null;
            } else {
              _item.thermalSensation = _cursor.getInt(_cursorIndexOfThermalSensation);
            }
            if (_cursor.isNull(_cursorIndexOfSnowAltitude)) {
              _item.snowAltitude = null;
            } else {
              _item.snowAltitude = _cursor.getInt(_cursorIndexOfSnowAltitude);
            }
            if (_cursor.isNull(_cursorIndexOfUltraViolet)) {
              _item.ultraViolet = null;
            } else {
              _item.ultraViolet = _cursor.getInt(_cursorIndexOfUltraViolet);
            }
            if (_cursor.isNull(_cursorIndexOfPrecipitation)) {
              _item.precipitation = null;
            } else {
              _item.precipitation = _cursor.getInt(_cursorIndexOfPrecipitation);
            }
            if (_cursor.isNull(_cursorIndexOfRelativeHumidity)) {
              _item.relativeHumidity = null;
            } else {
              _item.relativeHumidity = _cursor.getInt(_cursorIndexOfRelativeHumidity);
            }
            if (_cursor.isNull(_cursorIndexOfFavoriteKey)) {
              _item.favoriteKey = null;
            } else {
              _item.favoriteKey = _cursor.getString(_cursorIndexOfFavoriteKey);
            }
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfType);
            }
            _item.type = ForecastTypeConverter.toForecastType(_tmp_6);
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfFirst)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfFirst);
            }
            final Boolean _tmp_8;
            if (_tmp_7 == null) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _tmp_7 != 0;
            }
            _item.first = _tmp_8;
            // Rows are added in cursor order, and with no ORDER BY in the SQL that order is
            // whatever SQLite returns.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Returns no converter classes: every converter in this class is called through a static method,
  // so Room does not need to be handed any converter instance.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
