/*
 * Maps Product objects to and from rows of the products table in a Room database. Each Product's
 * nested thumbnail, embedded color, links, monthly and yearly prices and four extra image sets are
 * flattened into 61 columns, and the reads rebuild them. Writes use one insertion adapter that
 * binds every column by position, plus two reusable delete statements, each run inside its own
 * transaction on the shared RoomDatabase. Reads rebuild nested objects column by column and turn a
 * nested object into null when all of its columns are NULL. get returns a lazy RxJava Single that
 * queries on subscription and fails when no row matches; all reads every row synchronously on the
 * calling thread. The three converter fields are shared by the writer and both readers, so every
 * stored value must round-trip through the same converter pair.
 */
package tv.vhx.api.client.local.product;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import tv.vhx.api.models.AdditionalImages;
import tv.vhx.api.models.DateTypeConverter;
import tv.vhx.api.models.Link;
import tv.vhx.api.models.LinkTypeConverter;
import tv.vhx.api.models.Price;
import tv.vhx.api.models.Product;
import tv.vhx.api.models.ProductEmbedded;
import tv.vhx.api.models.ProductLinks;
import tv.vhx.api.models.ProductPrice;
import tv.vhx.api.models.StringListTypeConverter;
import tv.vhx.api.models.Thumbnail;

/**
 * Implements ProductDao against the single RoomDatabase given to the constructor. Each statement
 * holder and converter is created once per instance and reused by every call, so one DAO instance
 * serves all threads that share it.
 */
public final class ProductDao_Impl implements ProductDao {
  /**
   * Database that every statement runs against. Its beginTransaction/endTransaction pairs bracket
   * each write, and its connection is the one the shared statements compile on.
   */
  private final RoomDatabase __db;

  /**
   * Writer for whole Product rows. Its INSERT OR REPLACE statement is compiled when first acquired
   * and then reused, so repeated save calls share one prepared statement instead of recompiling
   * the 61-column insert.
   */
  private final EntityInsertionAdapter<Product> __insertionAdapterOfProduct;

  /**
   * Reusable DELETE by id. acquire must be paired with release, which delete does in its finally
   * block. A statement left unreleased stays marked in use, and later acquires would each compile
   * a fresh copy.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Reusable DELETE with no WHERE clause. It follows the same acquire/release pairing as the
   * single-row delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Converts Date values to nullable Long for binding and back for reading. One instance serves
   * createdAt and updatedAt in the writer and in both readers.
   */
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  /**
   * Turns the types list into one text column and back. The stored text format is whatever this
   * converter produces, so changing the converter changes how rows already on disk are read.
   */
  private final StringListTypeConverter __stringListTypeConverter = new StringListTypeConverter();

  /**
   * Turns each Link into one text column and back. It is used for all thirteen link columns in
   * both directions.
   */
  private final LinkTypeConverter __linkTypeConverter = new LinkTypeConverter();

  /**
   * Only builds the three statement holders and stores the database; no SQL is compiled here.
   * Compilation waits until a statement is first acquired by save, delete or deleteAll.
   */
  public ProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Pairs the insert SQL with a bind routine. The routine's parameter indexes must follow the
    // column order in the query text exactly, because binding is purely positional.
    this.__insertionAdapterOfProduct = new EntityInsertionAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes any existing row that conflicts on a key or unique constraint
        // and inserts the new one, so saving a Product with an id already stored overwrites every
        // column instead of failing. There are 61 columns and 61 placeholders. Adding a Product
        // field means extending the column list, the placeholder list, the bind routine and both
        // readers, all in the same order.
        return "INSERT OR REPLACE INTO `products` (`id`,`name`,`description`,`createdAt`,`updatedAt`,`title`,`isActive`,`moviesCount`,`seriesCount`,`playlistsCount`,`sectionsCount`,`categoriesCount`,`customEmailMessage`,`purchaseType`,`types`,`platform`,`small`,`medium`,`large`,`source`,`blurred`,`color`,`homePage`,`buyPage`,`self`,`site`,`browsePage`,`productPage`,`customers`,`collections`,`series`,`movies`,`playlists`,`sections`,`categories`,`monthlycents`,`monthlycurrency`,`monthlyformatted`,`yearlycents`,`yearlycurrency`,`yearlyformatted`,`additional_aspect_ratio_1_1_small`,`additional_aspect_ratio_1_1_medium`,`additional_aspect_ratio_1_1_large`,`additional_aspect_ratio_1_1_source`,`additional_aspect_ratio_1_1_blurred`,`additional_aspect_ratio_2_3_small`,`additional_aspect_ratio_2_3_medium`,`additional_aspect_ratio_2_3_large`,`additional_aspect_ratio_2_3_source`,`additional_aspect_ratio_2_3_blurred`,`additional_aspect_ratio_16_6_small`,`additional_aspect_ratio_16_6_medium`,`additional_aspect_ratio_16_6_large`,`additional_aspect_ratio_16_6_source`,`additional_aspect_ratio_16_6_blurred`,`additional_aspect_ratio_16_14_small`,`additional_aspect_ratio_16_14_medium`,`additional_aspect_ratio_16_14_large`,`additional_aspect_ratio_16_14_source`,`additional_aspect_ratio_16_14_blurred`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        // id is a primitive long, so it is bound directly with no null branch. An id of 0 is
        // stored as 0 like any other value.
        stmt.bindLong(1, value.getId());
        // Nullable strings are bound as NULL rather than skipped. getString on a NULL column then
        // gives null back to the reader, so null name and description round-trip unchanged.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        // The date converter decides the numeric form. Whatever it returns, a null result becomes
        // a NULL column, and the readers later hand that null back to toDate.
        final Long _tmp = __dateTypeConverter.toLong(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1 = __dateTypeConverter.toLong(value.getUpdatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        // Booleans are stored as 1 or 0. The readers treat any nonzero integer as true, so a row
        // holding 2 still reads back as active.
        final int _tmp_2 = value.isActive() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        // The five counts are primitive ints widened to long for binding. This path never writes
        // NULL for them, and the readers fetch them with getInt without a null check.
        stmt.bindLong(8, value.getMoviesCount());
        stmt.bindLong(9, value.getSeriesCount());
        stmt.bindLong(10, value.getPlaylistsCount());
        stmt.bindLong(11, value.getSectionsCount());
        stmt.bindLong(12, value.getCategoriesCount());
        if (value.getCustomEmailMessage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCustomEmailMessage());
        }
        if (value.getPurchaseType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPurchaseType());
        }
        // The types list becomes one text column, and a null string from the converter is stored
        // as NULL. On read, the raw column string goes straight to toStringList with no null check
        // in between, so the converter receives null for a NULL column.
        final String _tmp_3 = __stringListTypeConverter.toString(value.getTypes());
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_3);
        }
        if (value.getPlatform() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPlatform());
        }
        // Thumbnail fields fill columns 17 to 21. A null thumbnail writes NULL to all five, which
        // on read cannot be told apart from a thumbnail whose five strings are all null; both come
        // back as a null Thumbnail.
        final Thumbnail _tmpThumbnail = value.getThumbnail();
        if (_tmpThumbnail != null) {
          if (_tmpThumbnail.getSmall() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpThumbnail.getSmall());
          }
          if (_tmpThumbnail.getMedium() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpThumbnail.getMedium());
          }
          if (_tmpThumbnail.getLarge() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpThumbnail.getLarge());
          }
          if (_tmpThumbnail.getSource() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpThumbnail.getSource());
          }
          if (_tmpThumbnail.getBlurred() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpThumbnail.getBlurred());
          }
        } else {
          // Clearing all five thumbnail columns here keeps the reused statement from carrying
          // thumbnail URLs bound for an earlier Product in the same save call.
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
        }
        // The embedded object has only the color column. For example, a non-null ProductEmbedded
        // whose color is null writes NULL to column 22, and both readers then return null for
        // embedded, not an object with a null color.
        final ProductEmbedded _tmpEmbedded = value.getEmbedded();
        if (_tmpEmbedded != null) {
          if (_tmpEmbedded.getColor() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpEmbedded.getColor());
          }
        } else {
          stmt.bindNull(22);
        }
        // Links fill columns 23 to 35 in this order: homePage, buyPage, self, site, browsePage,
        // productPage, customers, collections, series, movies, playlists, sections, categories.
        // Each Link goes through the converter, and a null converter result becomes NULL.
        final ProductLinks _tmpLinks = value.getLinks();
        if (_tmpLinks != null) {
          final String _tmp_4 = __linkTypeConverter.toString(_tmpLinks.getHomePage());
          if (_tmp_4 == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmp_4);
          }
          final String _tmp_5 = __linkTypeConverter.toString(_tmpLinks.getBuyPage());
          if (_tmp_5 == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmp_5);
          }
          final String _tmp_6 = __linkTypeConverter.toString(_tmpLinks.getSelf());
          if (_tmp_6 == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmp_6);
          }
          final String _tmp_7 = __linkTypeConverter.toString(_tmpLinks.getSite());
          if (_tmp_7 == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmp_7);
          }
          final String _tmp_8 = __linkTypeConverter.toString(_tmpLinks.getBrowsePage());
          if (_tmp_8 == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmp_8);
          }
          final String _tmp_9 = __linkTypeConverter.toString(_tmpLinks.getProductPage());
          if (_tmp_9 == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmp_9);
          }
          final String _tmp_10 = __linkTypeConverter.toString(_tmpLinks.getCustomers());
          if (_tmp_10 == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmp_10);
          }
          final String _tmp_11 = __linkTypeConverter.toString(_tmpLinks.getCollections());
          if (_tmp_11 == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmp_11);
          }
          final String _tmp_12 = __linkTypeConverter.toString(_tmpLinks.getSeries());
          if (_tmp_12 == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmp_12);
          }
          final String _tmp_13 = __linkTypeConverter.toString(_tmpLinks.getMovies());
          if (_tmp_13 == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmp_13);
          }
          final String _tmp_14 = __linkTypeConverter.toString(_tmpLinks.getPlaylists());
          if (_tmp_14 == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmp_14);
          }
          final String _tmp_15 = __linkTypeConverter.toString(_tmpLinks.getSections());
          if (_tmp_15 == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmp_15);
          }
          final String _tmp_16 = __linkTypeConverter.toString(_tmpLinks.getCategories());
          if (_tmp_16 == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmp_16);
          }
        } else {
          // With no links object, all thirteen link columns are NULL, so the readers see an
          // all-NULL group and return null links. A ProductLinks whose converted strings are all
          // null ends up the same way.
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
        }
        // Prices take columns 36 to 41: three for monthly, then three for yearly. Cents is a
        // primitive, so a present Price always writes a number, while a missing Price writes NULL
        // for all three of its columns.
        final ProductPrice _tmpPrice = value.getPrice();
        if (_tmpPrice != null) {
          final Price _tmpMonthly = _tmpPrice.getMonthly();
          if (_tmpMonthly != null) {
            // Cents is bound even when currency and formatted are null. So a monthly Price of 0
            // cents with no currency still round-trips as a Price object, because the reader sees
            // a non-NULL monthlycents column and rebuilds it.
            stmt.bindLong(36, _tmpMonthly.getCents());
            if (_tmpMonthly.getCurrency() == null) {
              stmt.bindNull(37);
            } else {
              stmt.bindString(37, _tmpMonthly.getCurrency());
            }
            if (_tmpMonthly.getFormatted() == null) {
              stmt.bindNull(38);
            } else {
              stmt.bindString(38, _tmpMonthly.getFormatted());
            }
          } else {
            // Monthly is missing but yearly may be present. Only this half is NULL, so the reader
            // can rebuild a ProductPrice with a null monthly and a real yearly.
            stmt.bindNull(36);
            stmt.bindNull(37);
            stmt.bindNull(38);
          }
          final Price _tmpYearly = _tmpPrice.getYearly();
          if (_tmpYearly != null) {
            stmt.bindLong(39, _tmpYearly.getCents());
            if (_tmpYearly.getCurrency() == null) {
              stmt.bindNull(40);
            } else {
              stmt.bindString(40, _tmpYearly.getCurrency());
            }
            if (_tmpYearly.getFormatted() == null) {
              stmt.bindNull(41);
            } else {
              stmt.bindString(41, _tmpYearly.getFormatted());
            }
          } else {
            // A non-null ProductPrice whose monthly and yearly are both null also leaves all six
            // price columns NULL at this point. It therefore reads back as a null ProductPrice,
            // not as an object holding two nulls.
            stmt.bindNull(39);
            stmt.bindNull(40);
            stmt.bindNull(41);
          }
        } else {
          // With no price at all, all six price columns are NULL. The readers turn that into a
          // null ProductPrice.
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
        }
        // The four additional image sets use columns 42 to 61 in blocks of five (small, medium,
        // large, source, blurred), in the order 1by1, 2by3, 16by6, 16by14. A block starts at 42 +
        // 5 × its position, so the 16by6 set, at position 2, starts at 52 and ends at 56.
        final AdditionalImages _tmpAdditionalImages = value.getAdditionalImages();
        if (_tmpAdditionalImages != null) {
          final Thumbnail _tmpAspectRatio1By1 = _tmpAdditionalImages.getAspectRatio1by1();
          if (_tmpAspectRatio1By1 != null) {
            if (_tmpAspectRatio1By1.getSmall() == null) {
              stmt.bindNull(42);
            } else {
              stmt.bindString(42, _tmpAspectRatio1By1.getSmall());
            }
            if (_tmpAspectRatio1By1.getMedium() == null) {
              stmt.bindNull(43);
            } else {
              stmt.bindString(43, _tmpAspectRatio1By1.getMedium());
            }
            if (_tmpAspectRatio1By1.getLarge() == null) {
              stmt.bindNull(44);
            } else {
              stmt.bindString(44, _tmpAspectRatio1By1.getLarge());
            }
            if (_tmpAspectRatio1By1.getSource() == null) {
              stmt.bindNull(45);
            } else {
              stmt.bindString(45, _tmpAspectRatio1By1.getSource());
            }
            if (_tmpAspectRatio1By1.getBlurred() == null) {
              stmt.bindNull(46);
            } else {
              stmt.bindString(46, _tmpAspectRatio1By1.getBlurred());
            }
          } else {
            // A missing 1by1 set clears only its own five columns. The other three sets are still
            // bound from their own Thumbnail objects below.
            stmt.bindNull(42);
            stmt.bindNull(43);
            stmt.bindNull(44);
            stmt.bindNull(45);
            stmt.bindNull(46);
          }
          final Thumbnail _tmpAspectRatio2By3 = _tmpAdditionalImages.getAspectRatio2by3();
          if (_tmpAspectRatio2By3 != null) {
            if (_tmpAspectRatio2By3.getSmall() == null) {
              stmt.bindNull(47);
            } else {
              stmt.bindString(47, _tmpAspectRatio2By3.getSmall());
            }
            if (_tmpAspectRatio2By3.getMedium() == null) {
              stmt.bindNull(48);
            } else {
              stmt.bindString(48, _tmpAspectRatio2By3.getMedium());
            }
            if (_tmpAspectRatio2By3.getLarge() == null) {
              stmt.bindNull(49);
            } else {
              stmt.bindString(49, _tmpAspectRatio2By3.getLarge());
            }
            if (_tmpAspectRatio2By3.getSource() == null) {
              stmt.bindNull(50);
            } else {
              stmt.bindString(50, _tmpAspectRatio2By3.getSource());
            }
            if (_tmpAspectRatio2By3.getBlurred() == null) {
              stmt.bindNull(51);
            } else {
              stmt.bindString(51, _tmpAspectRatio2By3.getBlurred());
            }
          } else {
            // The same per-set clearing applies to the 2by3 block at columns 47 to 51.
            stmt.bindNull(47);
            stmt.bindNull(48);
            stmt.bindNull(49);
            stmt.bindNull(50);
            stmt.bindNull(51);
          }
          final Thumbnail _tmpAspectRatio16By6 = _tmpAdditionalImages.getAspectRatio16by6();
          if (_tmpAspectRatio16By6 != null) {
            if (_tmpAspectRatio16By6.getSmall() == null) {
              stmt.bindNull(52);
            } else {
              stmt.bindString(52, _tmpAspectRatio16By6.getSmall());
            }
            if (_tmpAspectRatio16By6.getMedium() == null) {
              stmt.bindNull(53);
            } else {
              stmt.bindString(53, _tmpAspectRatio16By6.getMedium());
            }
            if (_tmpAspectRatio16By6.getLarge() == null) {
              stmt.bindNull(54);
            } else {
              stmt.bindString(54, _tmpAspectRatio16By6.getLarge());
            }
            if (_tmpAspectRatio16By6.getSource() == null) {
              stmt.bindNull(55);
            } else {
              stmt.bindString(55, _tmpAspectRatio16By6.getSource());
            }
            if (_tmpAspectRatio16By6.getBlurred() == null) {
              stmt.bindNull(56);
            } else {
              stmt.bindString(56, _tmpAspectRatio16By6.getBlurred());
            }
          } else {
            // The same per-set clearing applies to the 16by6 block at columns 52 to 56.
            stmt.bindNull(52);
            stmt.bindNull(53);
            stmt.bindNull(54);
            stmt.bindNull(55);
            stmt.bindNull(56);
          }
          final Thumbnail _tmpAspectRatio16By14 = _tmpAdditionalImages.getAspectRatio16by14();
          if (_tmpAspectRatio16By14 != null) {
            if (_tmpAspectRatio16By14.getSmall() == null) {
              stmt.bindNull(57);
            } else {
              stmt.bindString(57, _tmpAspectRatio16By14.getSmall());
            }
            if (_tmpAspectRatio16By14.getMedium() == null) {
              stmt.bindNull(58);
            } else {
              stmt.bindString(58, _tmpAspectRatio16By14.getMedium());
            }
            if (_tmpAspectRatio16By14.getLarge() == null) {
              stmt.bindNull(59);
            } else {
              stmt.bindString(59, _tmpAspectRatio16By14.getLarge());
            }
            if (_tmpAspectRatio16By14.getSource() == null) {
              stmt.bindNull(60);
            } else {
              stmt.bindString(60, _tmpAspectRatio16By14.getSource());
            }
            if (_tmpAspectRatio16By14.getBlurred() == null) {
              stmt.bindNull(61);
            } else {
              stmt.bindString(61, _tmpAspectRatio16By14.getBlurred());
            }
          } else {
            // The same per-set clearing applies to the 16by14 block at columns 57 to 61, the last
            // parameters of the statement.
            stmt.bindNull(57);
            stmt.bindNull(58);
            stmt.bindNull(59);
            stmt.bindNull(60);
            stmt.bindNull(61);
          }
        } else {
          // With no AdditionalImages object, all twenty image columns are NULL and the readers
          // return null for the whole group. An AdditionalImages whose four sets are all null
          // reads back the same way.
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
          stmt.bindNull(53);
          stmt.bindNull(54);
          stmt.bindNull(55);
          stmt.bindNull(56);
          stmt.bindNull(57);
          stmt.bindNull(58);
          stmt.bindNull(59);
          stmt.bindNull(60);
          stmt.bindNull(61);
        }
      }
    };
    // Parameter 1 of this statement is the id. delete binds it before each execution.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM products WHERE id = ?";
        return _query;
      }
    };
    // Has no parameters, so deleteAll executes the acquired statement without binding anything.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM products";
        return _query;
      }
    };
  }

  @Override
  public void save(final Product... products) {
    // Room check that this blocking call is not made while a suspending transaction is active; it
    // throws before any statement is touched.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProduct.insert(products);
      // Success is marked only after every insert has returned. An exception skips this line, so
      // the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing or rolling back depending on whether
      // setTransactionSuccessful ran.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in finally after the
    // transaction ends. That order hands the shared statement back even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // The id is bound on every call because the acquired statement may be the reused one, still
    // holding the previous call's id.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction ends before the statement is released, mirroring delete, so the statement
      // is never handed to another caller while this transaction is still open.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Single<Product> get(final long id) {
    final String _sql = "SELECT * FROM products WHERE id = ?";
    // Takes a pooled query object sized for one argument. It is not released when this method
    // returns, only when the callable below is finalized, so the Single can be subscribed again
    // later.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<Product>() {
      @Override
      public Product call() throws Exception {
        // Runs the query on the subscribing thread, without copying the cursor and without a
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query. getColumnIndexOrThrow throws if
          // the table lacks one of these names, and inside the callable that reaches the
          // subscriber as a Single error rather than a crash on the caller's thread.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfMoviesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "moviesCount");
          final int _cursorIndexOfSeriesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "seriesCount");
          final int _cursorIndexOfPlaylistsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistsCount");
          final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionsCount");
          final int _cursorIndexOfCategoriesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "categoriesCount");
          final int _cursorIndexOfCustomEmailMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "customEmailMessage");
          final int _cursorIndexOfPurchaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseType");
          final int _cursorIndexOfTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "types");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "small");
          final int _cursorIndexOfMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "medium");
          final int _cursorIndexOfLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "large");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfBlurred = CursorUtil.getColumnIndexOrThrow(_cursor, "blurred");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfHomePage = CursorUtil.getColumnIndexOrThrow(_cursor, "homePage");
          final int _cursorIndexOfBuyPage = CursorUtil.getColumnIndexOrThrow(_cursor, "buyPage");
          final int _cursorIndexOfSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "self");
          final int _cursorIndexOfSite = CursorUtil.getColumnIndexOrThrow(_cursor, "site");
          final int _cursorIndexOfBrowsePage = CursorUtil.getColumnIndexOrThrow(_cursor, "browsePage");
          final int _cursorIndexOfProductPage = CursorUtil.getColumnIndexOrThrow(_cursor, "productPage");
          final int _cursorIndexOfCustomers = CursorUtil.getColumnIndexOrThrow(_cursor, "customers");
          final int _cursorIndexOfCollections = CursorUtil.getColumnIndexOrThrow(_cursor, "collections");
          final int _cursorIndexOfSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "series");
          final int _cursorIndexOfMovies = CursorUtil.getColumnIndexOrThrow(_cursor, "movies");
          final int _cursorIndexOfPlaylists = CursorUtil.getColumnIndexOrThrow(_cursor, "playlists");
          final int _cursorIndexOfSections = CursorUtil.getColumnIndexOrThrow(_cursor, "sections");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          // Price and image columns carry prefixes, so the same field names map to distinct
          // columns. Cents reads monthlycents through this index and yearlycents through the _1
          // index; the image suffixes _1 to _4 follow the set order 1by1, 2by3, 16by6, 16by14.
          final int _cursorIndexOfCents = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlycents");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlycurrency");
          final int _cursorIndexOfFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlyformatted");
          final int _cursorIndexOfCents_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "yearlycents");
          final int _cursorIndexOfCurrency_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "yearlycurrency");
          final int _cursorIndexOfFormatted_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "yearlyformatted");
          final int _cursorIndexOfSmall_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_1_1_small");
          final int _cursorIndexOfMedium_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_1_1_medium");
          final int _cursorIndexOfLarge_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_1_1_large");
          final int _cursorIndexOfSource_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_1_1_source");
          final int _cursorIndexOfBlurred_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_1_1_blurred");
          final int _cursorIndexOfSmall_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_2_3_small");
          final int _cursorIndexOfMedium_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_2_3_medium");
          final int _cursorIndexOfLarge_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_2_3_large");
          final int _cursorIndexOfSource_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_2_3_source");
          final int _cursorIndexOfBlurred_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_2_3_blurred");
          final int _cursorIndexOfSmall_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_6_small");
          final int _cursorIndexOfMedium_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_6_medium");
          final int _cursorIndexOfLarge_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_6_large");
          final int _cursorIndexOfSource_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_6_source");
          final int _cursorIndexOfBlurred_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_6_blurred");
          final int _cursorIndexOfSmall_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_14_small");
          final int _cursorIndexOfMedium_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_14_medium");
          final int _cursorIndexOfLarge_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_14_large");
          final int _cursorIndexOfSource_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_14_source");
          final int _cursorIndexOfBlurred_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_14_blurred");
          final Product _result;
          // Only the first row is used. A second matching row, if one existed, would be ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final Date _tmpCreatedAt;
            final Long _tmp;
            // The explicit isNull check keeps a NULL date column as a null Long instead of the
            // number getLong would return. toDate therefore receives null for missing dates.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = __dateTypeConverter.toDate(_tmp);
            final Date _tmpUpdatedAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_1);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final boolean _tmpActive;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
            // Any nonzero stored integer means active, matching the 1/0 the writer stores.
            _tmpActive = _tmp_2 != 0;
            final int _tmpMoviesCount;
            _tmpMoviesCount = _cursor.getInt(_cursorIndexOfMoviesCount);
            final int _tmpSeriesCount;
            _tmpSeriesCount = _cursor.getInt(_cursorIndexOfSeriesCount);
            final int _tmpPlaylistsCount;
            _tmpPlaylistsCount = _cursor.getInt(_cursorIndexOfPlaylistsCount);
            final int _tmpSectionsCount;
            _tmpSectionsCount = _cursor.getInt(_cursorIndexOfSectionsCount);
            final int _tmpCategoriesCount;
            _tmpCategoriesCount = _cursor.getInt(_cursorIndexOfCategoriesCount);
            final String _tmpCustomEmailMessage;
            _tmpCustomEmailMessage = _cursor.getString(_cursorIndexOfCustomEmailMessage);
            final String _tmpPurchaseType;
            _tmpPurchaseType = _cursor.getString(_cursorIndexOfPurchaseType);
            final List<String> _tmpTypes;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfTypes);
            _tmpTypes = __stringListTypeConverter.toStringList(_tmp_3);
            final String _tmpPlatform;
            _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            final Thumbnail _tmpThumbnail;
            // The thumbnail is rebuilt when at least one of its five columns is non-NULL;
            // otherwise it is null. For example, small and medium set with the other three NULL
            // gives a Thumbnail with those two strings and three nulls.
            if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred))) {
              final String _tmpSmall;
              _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
              final String _tmpMedium;
              _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
              final String _tmpLarge;
              _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
              final String _tmpSource;
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
              final String _tmpBlurred;
              _tmpBlurred = _cursor.getString(_cursorIndexOfBlurred);
              _tmpThumbnail = new Thumbnail(_tmpSmall,_tmpMedium,_tmpLarge,_tmpSource,_tmpBlurred);
            }  else  {
              _tmpThumbnail = null;
            }
            final ProductEmbedded _tmpEmbedded;
            // Embedded exists only when color is non-NULL, because color is its only column.
            if (!(_cursor.isNull(_cursorIndexOfColor))) {
              final String _tmpColor;
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
              _tmpEmbedded = new ProductEmbedded(_tmpColor);
            }  else  {
              _tmpEmbedded = null;
            }
            final ProductLinks _tmpLinks;
            // Links are rebuilt when any of the thirteen columns is non-NULL. Within a rebuilt
            // ProductLinks, each NULL column still passes through toLink as a null string, so the
            // converter decides what a missing single link becomes.
            if (!(_cursor.isNull(_cursorIndexOfHomePage) && _cursor.isNull(_cursorIndexOfBuyPage) && _cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfSite) && _cursor.isNull(_cursorIndexOfBrowsePage) && _cursor.isNull(_cursorIndexOfProductPage) && _cursor.isNull(_cursorIndexOfCustomers) && _cursor.isNull(_cursorIndexOfCollections) && _cursor.isNull(_cursorIndexOfSeries) && _cursor.isNull(_cursorIndexOfMovies) && _cursor.isNull(_cursorIndexOfPlaylists) && _cursor.isNull(_cursorIndexOfSections) && _cursor.isNull(_cursorIndexOfCategories))) {
              final Link _tmpHomePage;
              final String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfHomePage);
              _tmpHomePage = __linkTypeConverter.toLink(_tmp_4);
              final Link _tmpBuyPage;
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfBuyPage);
              _tmpBuyPage = __linkTypeConverter.toLink(_tmp_5);
              final Link _tmpSelf;
              final String _tmp_6;
              _tmp_6 = _cursor.getString(_cursorIndexOfSelf);
              _tmpSelf = __linkTypeConverter.toLink(_tmp_6);
              final Link _tmpSite;
              final String _tmp_7;
              _tmp_7 = _cursor.getString(_cursorIndexOfSite);
              _tmpSite = __linkTypeConverter.toLink(_tmp_7);
              final Link _tmpBrowsePage;
              final String _tmp_8;
              _tmp_8 = _cursor.getString(_cursorIndexOfBrowsePage);
              _tmpBrowsePage = __linkTypeConverter.toLink(_tmp_8);
              final Link _tmpProductPage;
              final String _tmp_9;
              _tmp_9 = _cursor.getString(_cursorIndexOfProductPage);
              _tmpProductPage = __linkTypeConverter.toLink(_tmp_9);
              final Link _tmpCustomers;
              final String _tmp_10;
              _tmp_10 = _cursor.getString(_cursorIndexOfCustomers);
              _tmpCustomers = __linkTypeConverter.toLink(_tmp_10);
              final Link _tmpCollections;
              final String _tmp_11;
              _tmp_11 = _cursor.getString(_cursorIndexOfCollections);
              _tmpCollections = __linkTypeConverter.toLink(_tmp_11);
              final Link _tmpSeries;
              final String _tmp_12;
              _tmp_12 = _cursor.getString(_cursorIndexOfSeries);
              _tmpSeries = __linkTypeConverter.toLink(_tmp_12);
              final Link _tmpMovies;
              final String _tmp_13;
              _tmp_13 = _cursor.getString(_cursorIndexOfMovies);
              _tmpMovies = __linkTypeConverter.toLink(_tmp_13);
              final Link _tmpPlaylists;
              final String _tmp_14;
              _tmp_14 = _cursor.getString(_cursorIndexOfPlaylists);
              _tmpPlaylists = __linkTypeConverter.toLink(_tmp_14);
              final Link _tmpSections;
              final String _tmp_15;
              _tmp_15 = _cursor.getString(_cursorIndexOfSections);
              _tmpSections = __linkTypeConverter.toLink(_tmp_15);
              final Link _tmpCategories;
              final String _tmp_16;
              _tmp_16 = _cursor.getString(_cursorIndexOfCategories);
              _tmpCategories = __linkTypeConverter.toLink(_tmp_16);
              _tmpLinks = new ProductLinks(_tmpHomePage,_tmpBuyPage,_tmpSelf,_tmpSite,_tmpBrowsePage,_tmpProductPage,_tmpCustomers,_tmpCollections,_tmpSeries,_tmpMovies,_tmpPlaylists,_tmpSections,_tmpCategories);
            }  else  {
              _tmpLinks = null;
            }
            final ProductPrice _tmpPrice;
            // Prices are checked at two levels: the outer test decides whether a ProductPrice
            // exists at all, and the inner tests decide each half. For example, all monthly
            // columns NULL and yearlycents 999 give a ProductPrice with a null monthly and a
            // yearly Price of 999 cents.
            if (!(_cursor.isNull(_cursorIndexOfCents) && _cursor.isNull(_cursorIndexOfCurrency) && _cursor.isNull(_cursorIndexOfFormatted) && _cursor.isNull(_cursorIndexOfCents_1) && _cursor.isNull(_cursorIndexOfCurrency_1) && _cursor.isNull(_cursorIndexOfFormatted_1))) {
              final Price _tmpMonthly;
              if (!(_cursor.isNull(_cursorIndexOfCents) && _cursor.isNull(_cursorIndexOfCurrency) && _cursor.isNull(_cursorIndexOfFormatted))) {
                final int _tmpCents;
                // Cents is read with getInt and has no null branch of its own. The group test
                // above only guarantees that at least one of the three monthly columns is
                // non-NULL.
                _tmpCents = _cursor.getInt(_cursorIndexOfCents);
                final String _tmpCurrency;
                _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                final String _tmpFormatted;
                _tmpFormatted = _cursor.getString(_cursorIndexOfFormatted);
                _tmpMonthly = new Price(_tmpCents,_tmpCurrency,_tmpFormatted);
              }  else  {
                _tmpMonthly = null;
              }
              final Price _tmpYearly;
              // The yearly half is tested only on its own three columns, so it is independent of
              // whether monthly was rebuilt.
              if (!(_cursor.isNull(_cursorIndexOfCents_1) && _cursor.isNull(_cursorIndexOfCurrency_1) && _cursor.isNull(_cursorIndexOfFormatted_1))) {
                final int _tmpCents_1;
                _tmpCents_1 = _cursor.getInt(_cursorIndexOfCents_1);
                final String _tmpCurrency_1;
                _tmpCurrency_1 = _cursor.getString(_cursorIndexOfCurrency_1);
                final String _tmpFormatted_1;
                _tmpFormatted_1 = _cursor.getString(_cursorIndexOfFormatted_1);
                _tmpYearly = new Price(_tmpCents_1,_tmpCurrency_1,_tmpFormatted_1);
              }  else  {
                _tmpYearly = null;
              }
              _tmpPrice = new ProductPrice(_tmpMonthly,_tmpYearly);
            }  else  {
              _tmpPrice = null;
            }
            final AdditionalImages _tmpAdditionalImages;
            // AdditionalImages exists when any of its twenty columns is non-NULL. Each of its four
            // sets is then decided by its own five columns, so one set can come back present while
            // the other three are null.
            if (!(_cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1) && _cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2) && _cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3) && _cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4))) {
              final Thumbnail _tmpAspectRatio1by1;
              if (!(_cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1))) {
                final String _tmpSmall_1;
                _tmpSmall_1 = _cursor.getString(_cursorIndexOfSmall_1);
                final String _tmpMedium_1;
                _tmpMedium_1 = _cursor.getString(_cursorIndexOfMedium_1);
                final String _tmpLarge_1;
                _tmpLarge_1 = _cursor.getString(_cursorIndexOfLarge_1);
                final String _tmpSource_1;
                _tmpSource_1 = _cursor.getString(_cursorIndexOfSource_1);
                final String _tmpBlurred_1;
                _tmpBlurred_1 = _cursor.getString(_cursorIndexOfBlurred_1);
                _tmpAspectRatio1by1 = new Thumbnail(_tmpSmall_1,_tmpMedium_1,_tmpLarge_1,_tmpSource_1,_tmpBlurred_1);
              }  else  {
                _tmpAspectRatio1by1 = null;
              }
              final Thumbnail _tmpAspectRatio2by3;
              if (!(_cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2))) {
                final String _tmpSmall_2;
                _tmpSmall_2 = _cursor.getString(_cursorIndexOfSmall_2);
                final String _tmpMedium_2;
                _tmpMedium_2 = _cursor.getString(_cursorIndexOfMedium_2);
                final String _tmpLarge_2;
                _tmpLarge_2 = _cursor.getString(_cursorIndexOfLarge_2);
                final String _tmpSource_2;
                _tmpSource_2 = _cursor.getString(_cursorIndexOfSource_2);
                final String _tmpBlurred_2;
                _tmpBlurred_2 = _cursor.getString(_cursorIndexOfBlurred_2);
                _tmpAspectRatio2by3 = new Thumbnail(_tmpSmall_2,_tmpMedium_2,_tmpLarge_2,_tmpSource_2,_tmpBlurred_2);
              }  else  {
                _tmpAspectRatio2by3 = null;
              }
              final Thumbnail _tmpAspectRatio16by6;
              if (!(_cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3))) {
                final String _tmpSmall_3;
                _tmpSmall_3 = _cursor.getString(_cursorIndexOfSmall_3);
                final String _tmpMedium_3;
                _tmpMedium_3 = _cursor.getString(_cursorIndexOfMedium_3);
                final String _tmpLarge_3;
                _tmpLarge_3 = _cursor.getString(_cursorIndexOfLarge_3);
                final String _tmpSource_3;
                _tmpSource_3 = _cursor.getString(_cursorIndexOfSource_3);
                final String _tmpBlurred_3;
                _tmpBlurred_3 = _cursor.getString(_cursorIndexOfBlurred_3);
                _tmpAspectRatio16by6 = new Thumbnail(_tmpSmall_3,_tmpMedium_3,_tmpLarge_3,_tmpSource_3,_tmpBlurred_3);
              }  else  {
                _tmpAspectRatio16by6 = null;
              }
              final Thumbnail _tmpAspectRatio16by14;
              if (!(_cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4))) {
                final String _tmpSmall_4;
                _tmpSmall_4 = _cursor.getString(_cursorIndexOfSmall_4);
                final String _tmpMedium_4;
                _tmpMedium_4 = _cursor.getString(_cursorIndexOfMedium_4);
                final String _tmpLarge_4;
                _tmpLarge_4 = _cursor.getString(_cursorIndexOfLarge_4);
                final String _tmpSource_4;
                _tmpSource_4 = _cursor.getString(_cursorIndexOfSource_4);
                final String _tmpBlurred_4;
                _tmpBlurred_4 = _cursor.getString(_cursorIndexOfBlurred_4);
                _tmpAspectRatio16by14 = new Thumbnail(_tmpSmall_4,_tmpMedium_4,_tmpLarge_4,_tmpSource_4,_tmpBlurred_4);
              }  else  {
                _tmpAspectRatio16by14 = null;
              }
              _tmpAdditionalImages = new AdditionalImages(_tmpAspectRatio1by1,_tmpAspectRatio2by3,_tmpAspectRatio16by6,_tmpAspectRatio16by14);
            }  else  {
              _tmpAdditionalImages = null;
            }
            // Constructor argument order differs from column order: the thumbnail is sixth, and
            // types and platform come near the end. Reordering Product's constructor requires
            // matching both this call and the one in all.
            _result = new Product(_tmpId,_tmpName,_tmpDescription,_tmpCreatedAt,_tmpUpdatedAt,_tmpThumbnail,_tmpTitle,_tmpActive,_tmpMoviesCount,_tmpSeriesCount,_tmpPlaylistsCount,_tmpSectionsCount,_tmpCategoriesCount,_tmpCustomEmailMessage,_tmpPurchaseType,_tmpEmbedded,_tmpLinks,_tmpPrice,_tmpTypes,_tmpAdditionalImages,_tmpPlatform);
          } else {
            _result = null;
          }
          // Having no row leaves _result null, and that becomes an error for the Single rather
          // than an emitted null, since an RxJava Single cannot emit null.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed on every outcome, including the empty-result throw. The pooled
          // query is kept for later subscriptions.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Product> all() {
    final String _sql = "SELECT * FROM products";
    // Has zero arguments. Unlike in get, this pooled query is released in the finally block as
    // soon as reading ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The same suspending-transaction check the writers use, run before the query touches the
    // database.
    __db.assertNotSuspendingTransaction();
    // The query is not wrapped in a transaction opened here. Each call reads whatever the table
    // holds when it executes.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfMoviesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "moviesCount");
      final int _cursorIndexOfSeriesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "seriesCount");
      final int _cursorIndexOfPlaylistsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistsCount");
      final int _cursorIndexOfSectionsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionsCount");
      final int _cursorIndexOfCategoriesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "categoriesCount");
      final int _cursorIndexOfCustomEmailMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "customEmailMessage");
      final int _cursorIndexOfPurchaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseType");
      final int _cursorIndexOfTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "types");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "small");
      final int _cursorIndexOfMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "medium");
      final int _cursorIndexOfLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "large");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfBlurred = CursorUtil.getColumnIndexOrThrow(_cursor, "blurred");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfHomePage = CursorUtil.getColumnIndexOrThrow(_cursor, "homePage");
      final int _cursorIndexOfBuyPage = CursorUtil.getColumnIndexOrThrow(_cursor, "buyPage");
      final int _cursorIndexOfSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "self");
      final int _cursorIndexOfSite = CursorUtil.getColumnIndexOrThrow(_cursor, "site");
      final int _cursorIndexOfBrowsePage = CursorUtil.getColumnIndexOrThrow(_cursor, "browsePage");
      final int _cursorIndexOfProductPage = CursorUtil.getColumnIndexOrThrow(_cursor, "productPage");
      final int _cursorIndexOfCustomers = CursorUtil.getColumnIndexOrThrow(_cursor, "customers");
      final int _cursorIndexOfCollections = CursorUtil.getColumnIndexOrThrow(_cursor, "collections");
      final int _cursorIndexOfSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "series");
      final int _cursorIndexOfMovies = CursorUtil.getColumnIndexOrThrow(_cursor, "movies");
      final int _cursorIndexOfPlaylists = CursorUtil.getColumnIndexOrThrow(_cursor, "playlists");
      final int _cursorIndexOfSections = CursorUtil.getColumnIndexOrThrow(_cursor, "sections");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final int _cursorIndexOfCents = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlycents");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlycurrency");
      final int _cursorIndexOfFormatted = CursorUtil.getColumnIndexOrThrow(_cursor, "monthlyformatted");
      final int _cursorIndexOfCents_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "yearlycents");
      final int _cursorIndexOfCurrency_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "yearlycurrency");
      final int _cursorIndexOfFormatted_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "yearlyformatted");
      final int _cursorIndexOfSmall_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_1_1_small");
      final int _cursorIndexOfMedium_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_1_1_medium");
      final int _cursorIndexOfLarge_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_1_1_large");
      final int _cursorIndexOfSource_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_1_1_source");
      final int _cursorIndexOfBlurred_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_1_1_blurred");
      final int _cursorIndexOfSmall_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_2_3_small");
      final int _cursorIndexOfMedium_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_2_3_medium");
      final int _cursorIndexOfLarge_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_2_3_large");
      final int _cursorIndexOfSource_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_2_3_source");
      final int _cursorIndexOfBlurred_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_2_3_blurred");
      final int _cursorIndexOfSmall_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_6_small");
      final int _cursorIndexOfMedium_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_6_medium");
      final int _cursorIndexOfLarge_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_6_large");
      final int _cursorIndexOfSource_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_6_source");
      final int _cursorIndexOfBlurred_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_6_blurred");
      final int _cursorIndexOfSmall_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_14_small");
      final int _cursorIndexOfMedium_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_14_medium");
      final int _cursorIndexOfLarge_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_14_large");
      final int _cursorIndexOfSource_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_14_source");
      final int _cursorIndexOfBlurred_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_aspect_ratio_16_14_blurred");
      // Presized to the row count so appending does not grow the list. The cursor starts before
      // the first row, so the first moveToNext lands on row one, and an empty cursor skips the
      // loop entirely.
      final List<Product> _result = new ArrayList<Product>(_cursor.getCount());
      // Each row is decoded independently into fresh objects. Two rows with identical image URLs
      // still get separate Thumbnail instances, so changing one item's nested objects never
      // affects another item.
      while(_cursor.moveToNext()) {
        final Product _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Date _tmpCreatedAt;
        final Long _tmp;
        // As in get, the isNull test keeps a missing date as null for toDate; without it toDate
        // would receive a number instead.
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = __dateTypeConverter.toDate(_tmp);
        final Date _tmpUpdatedAt;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = __dateTypeConverter.toDate(_tmp_1);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final boolean _tmpActive;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp_2 != 0;
        final int _tmpMoviesCount;
        _tmpMoviesCount = _cursor.getInt(_cursorIndexOfMoviesCount);
        final int _tmpSeriesCount;
        _tmpSeriesCount = _cursor.getInt(_cursorIndexOfSeriesCount);
        final int _tmpPlaylistsCount;
        _tmpPlaylistsCount = _cursor.getInt(_cursorIndexOfPlaylistsCount);
        final int _tmpSectionsCount;
        _tmpSectionsCount = _cursor.getInt(_cursorIndexOfSectionsCount);
        final int _tmpCategoriesCount;
        _tmpCategoriesCount = _cursor.getInt(_cursorIndexOfCategoriesCount);
        final String _tmpCustomEmailMessage;
        _tmpCustomEmailMessage = _cursor.getString(_cursorIndexOfCustomEmailMessage);
        final String _tmpPurchaseType;
        _tmpPurchaseType = _cursor.getString(_cursorIndexOfPurchaseType);
        final List<String> _tmpTypes;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfTypes);
        _tmpTypes = __stringListTypeConverter.toStringList(_tmp_3);
        final String _tmpPlatform;
        _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
        final Thumbnail _tmpThumbnail;
        // The thumbnail is null for this row only when all five of its columns are NULL; otherwise
        // each NULL field inside it becomes a null string.
        if (!(_cursor.isNull(_cursorIndexOfSmall) && _cursor.isNull(_cursorIndexOfMedium) && _cursor.isNull(_cursorIndexOfLarge) && _cursor.isNull(_cursorIndexOfSource) && _cursor.isNull(_cursorIndexOfBlurred))) {
          final String _tmpSmall;
          _tmpSmall = _cursor.getString(_cursorIndexOfSmall);
          final String _tmpMedium;
          _tmpMedium = _cursor.getString(_cursorIndexOfMedium);
          final String _tmpLarge;
          _tmpLarge = _cursor.getString(_cursorIndexOfLarge);
          final String _tmpSource;
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
          final String _tmpBlurred;
          _tmpBlurred = _cursor.getString(_cursorIndexOfBlurred);
          _tmpThumbnail = new Thumbnail(_tmpSmall,_tmpMedium,_tmpLarge,_tmpSource,_tmpBlurred);
        }  else  {
          _tmpThumbnail = null;
        }
        final ProductEmbedded _tmpEmbedded;
        // Color decides on its own whether this row gets a ProductEmbedded.
        if (!(_cursor.isNull(_cursorIndexOfColor))) {
          final String _tmpColor;
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
          _tmpEmbedded = new ProductEmbedded(_tmpColor);
        }  else  {
          _tmpEmbedded = null;
        }
        final ProductLinks _tmpLinks;
        // A single non-NULL link column, such as homePage alone, is enough to build a
        // ProductLinks; the other twelve links are then whatever toLink returns for null.
        if (!(_cursor.isNull(_cursorIndexOfHomePage) && _cursor.isNull(_cursorIndexOfBuyPage) && _cursor.isNull(_cursorIndexOfSelf) && _cursor.isNull(_cursorIndexOfSite) && _cursor.isNull(_cursorIndexOfBrowsePage) && _cursor.isNull(_cursorIndexOfProductPage) && _cursor.isNull(_cursorIndexOfCustomers) && _cursor.isNull(_cursorIndexOfCollections) && _cursor.isNull(_cursorIndexOfSeries) && _cursor.isNull(_cursorIndexOfMovies) && _cursor.isNull(_cursorIndexOfPlaylists) && _cursor.isNull(_cursorIndexOfSections) && _cursor.isNull(_cursorIndexOfCategories))) {
          final Link _tmpHomePage;
          final String _tmp_4;
          _tmp_4 = _cursor.getString(_cursorIndexOfHomePage);
          _tmpHomePage = __linkTypeConverter.toLink(_tmp_4);
          final Link _tmpBuyPage;
          final String _tmp_5;
          _tmp_5 = _cursor.getString(_cursorIndexOfBuyPage);
          _tmpBuyPage = __linkTypeConverter.toLink(_tmp_5);
          final Link _tmpSelf;
          final String _tmp_6;
          _tmp_6 = _cursor.getString(_cursorIndexOfSelf);
          _tmpSelf = __linkTypeConverter.toLink(_tmp_6);
          final Link _tmpSite;
          final String _tmp_7;
          _tmp_7 = _cursor.getString(_cursorIndexOfSite);
          _tmpSite = __linkTypeConverter.toLink(_tmp_7);
          final Link _tmpBrowsePage;
          final String _tmp_8;
          _tmp_8 = _cursor.getString(_cursorIndexOfBrowsePage);
          _tmpBrowsePage = __linkTypeConverter.toLink(_tmp_8);
          final Link _tmpProductPage;
          final String _tmp_9;
          _tmp_9 = _cursor.getString(_cursorIndexOfProductPage);
          _tmpProductPage = __linkTypeConverter.toLink(_tmp_9);
          final Link _tmpCustomers;
          final String _tmp_10;
          _tmp_10 = _cursor.getString(_cursorIndexOfCustomers);
          _tmpCustomers = __linkTypeConverter.toLink(_tmp_10);
          final Link _tmpCollections;
          final String _tmp_11;
          _tmp_11 = _cursor.getString(_cursorIndexOfCollections);
          _tmpCollections = __linkTypeConverter.toLink(_tmp_11);
          final Link _tmpSeries;
          final String _tmp_12;
          _tmp_12 = _cursor.getString(_cursorIndexOfSeries);
          _tmpSeries = __linkTypeConverter.toLink(_tmp_12);
          final Link _tmpMovies;
          final String _tmp_13;
          _tmp_13 = _cursor.getString(_cursorIndexOfMovies);
          _tmpMovies = __linkTypeConverter.toLink(_tmp_13);
          final Link _tmpPlaylists;
          final String _tmp_14;
          _tmp_14 = _cursor.getString(_cursorIndexOfPlaylists);
          _tmpPlaylists = __linkTypeConverter.toLink(_tmp_14);
          final Link _tmpSections;
          final String _tmp_15;
          _tmp_15 = _cursor.getString(_cursorIndexOfSections);
          _tmpSections = __linkTypeConverter.toLink(_tmp_15);
          final Link _tmpCategories;
          final String _tmp_16;
          _tmp_16 = _cursor.getString(_cursorIndexOfCategories);
          _tmpCategories = __linkTypeConverter.toLink(_tmp_16);
          _tmpLinks = new ProductLinks(_tmpHomePage,_tmpBuyPage,_tmpSelf,_tmpSite,_tmpBrowsePage,_tmpProductPage,_tmpCustomers,_tmpCollections,_tmpSeries,_tmpMovies,_tmpPlaylists,_tmpSections,_tmpCategories);
        }  else  {
          _tmpLinks = null;
        }
        final ProductPrice _tmpPrice;
        // A row with only yearly price data yields a ProductPrice whose monthly is null; a row
        // with no price data at all yields a null ProductPrice.
        if (!(_cursor.isNull(_cursorIndexOfCents) && _cursor.isNull(_cursorIndexOfCurrency) && _cursor.isNull(_cursorIndexOfFormatted) && _cursor.isNull(_cursorIndexOfCents_1) && _cursor.isNull(_cursorIndexOfCurrency_1) && _cursor.isNull(_cursorIndexOfFormatted_1))) {
          final Price _tmpMonthly;
          if (!(_cursor.isNull(_cursorIndexOfCents) && _cursor.isNull(_cursorIndexOfCurrency) && _cursor.isNull(_cursorIndexOfFormatted))) {
            final int _tmpCents;
            _tmpCents = _cursor.getInt(_cursorIndexOfCents);
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            final String _tmpFormatted;
            _tmpFormatted = _cursor.getString(_cursorIndexOfFormatted);
            _tmpMonthly = new Price(_tmpCents,_tmpCurrency,_tmpFormatted);
          }  else  {
            _tmpMonthly = null;
          }
          final Price _tmpYearly;
          if (!(_cursor.isNull(_cursorIndexOfCents_1) && _cursor.isNull(_cursorIndexOfCurrency_1) && _cursor.isNull(_cursorIndexOfFormatted_1))) {
            final int _tmpCents_1;
            _tmpCents_1 = _cursor.getInt(_cursorIndexOfCents_1);
            final String _tmpCurrency_1;
            _tmpCurrency_1 = _cursor.getString(_cursorIndexOfCurrency_1);
            final String _tmpFormatted_1;
            _tmpFormatted_1 = _cursor.getString(_cursorIndexOfFormatted_1);
            _tmpYearly = new Price(_tmpCents_1,_tmpCurrency_1,_tmpFormatted_1);
          }  else  {
            _tmpYearly = null;
          }
          _tmpPrice = new ProductPrice(_tmpMonthly,_tmpYearly);
        }  else  {
          _tmpPrice = null;
        }
        final AdditionalImages _tmpAdditionalImages;
        // The twenty-column test guards the whole image group, and the four inner tests below
        // split it into sets of five.
        if (!(_cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1) && _cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2) && _cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3) && _cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4))) {
          final Thumbnail _tmpAspectRatio1by1;
          if (!(_cursor.isNull(_cursorIndexOfSmall_1) && _cursor.isNull(_cursorIndexOfMedium_1) && _cursor.isNull(_cursorIndexOfLarge_1) && _cursor.isNull(_cursorIndexOfSource_1) && _cursor.isNull(_cursorIndexOfBlurred_1))) {
            final String _tmpSmall_1;
            _tmpSmall_1 = _cursor.getString(_cursorIndexOfSmall_1);
            final String _tmpMedium_1;
            _tmpMedium_1 = _cursor.getString(_cursorIndexOfMedium_1);
            final String _tmpLarge_1;
            _tmpLarge_1 = _cursor.getString(_cursorIndexOfLarge_1);
            final String _tmpSource_1;
            _tmpSource_1 = _cursor.getString(_cursorIndexOfSource_1);
            final String _tmpBlurred_1;
            _tmpBlurred_1 = _cursor.getString(_cursorIndexOfBlurred_1);
            _tmpAspectRatio1by1 = new Thumbnail(_tmpSmall_1,_tmpMedium_1,_tmpLarge_1,_tmpSource_1,_tmpBlurred_1);
          }  else  {
            _tmpAspectRatio1by1 = null;
          }
          final Thumbnail _tmpAspectRatio2by3;
          if (!(_cursor.isNull(_cursorIndexOfSmall_2) && _cursor.isNull(_cursorIndexOfMedium_2) && _cursor.isNull(_cursorIndexOfLarge_2) && _cursor.isNull(_cursorIndexOfSource_2) && _cursor.isNull(_cursorIndexOfBlurred_2))) {
            final String _tmpSmall_2;
            _tmpSmall_2 = _cursor.getString(_cursorIndexOfSmall_2);
            final String _tmpMedium_2;
            _tmpMedium_2 = _cursor.getString(_cursorIndexOfMedium_2);
            final String _tmpLarge_2;
            _tmpLarge_2 = _cursor.getString(_cursorIndexOfLarge_2);
            final String _tmpSource_2;
            _tmpSource_2 = _cursor.getString(_cursorIndexOfSource_2);
            final String _tmpBlurred_2;
            _tmpBlurred_2 = _cursor.getString(_cursorIndexOfBlurred_2);
            _tmpAspectRatio2by3 = new Thumbnail(_tmpSmall_2,_tmpMedium_2,_tmpLarge_2,_tmpSource_2,_tmpBlurred_2);
          }  else  {
            _tmpAspectRatio2by3 = null;
          }
          final Thumbnail _tmpAspectRatio16by6;
          if (!(_cursor.isNull(_cursorIndexOfSmall_3) && _cursor.isNull(_cursorIndexOfMedium_3) && _cursor.isNull(_cursorIndexOfLarge_3) && _cursor.isNull(_cursorIndexOfSource_3) && _cursor.isNull(_cursorIndexOfBlurred_3))) {
            final String _tmpSmall_3;
            _tmpSmall_3 = _cursor.getString(_cursorIndexOfSmall_3);
            final String _tmpMedium_3;
            _tmpMedium_3 = _cursor.getString(_cursorIndexOfMedium_3);
            final String _tmpLarge_3;
            _tmpLarge_3 = _cursor.getString(_cursorIndexOfLarge_3);
            final String _tmpSource_3;
            _tmpSource_3 = _cursor.getString(_cursorIndexOfSource_3);
            final String _tmpBlurred_3;
            _tmpBlurred_3 = _cursor.getString(_cursorIndexOfBlurred_3);
            _tmpAspectRatio16by6 = new Thumbnail(_tmpSmall_3,_tmpMedium_3,_tmpLarge_3,_tmpSource_3,_tmpBlurred_3);
          }  else  {
            _tmpAspectRatio16by6 = null;
          }
          final Thumbnail _tmpAspectRatio16by14;
          if (!(_cursor.isNull(_cursorIndexOfSmall_4) && _cursor.isNull(_cursorIndexOfMedium_4) && _cursor.isNull(_cursorIndexOfLarge_4) && _cursor.isNull(_cursorIndexOfSource_4) && _cursor.isNull(_cursorIndexOfBlurred_4))) {
            final String _tmpSmall_4;
            _tmpSmall_4 = _cursor.getString(_cursorIndexOfSmall_4);
            final String _tmpMedium_4;
            _tmpMedium_4 = _cursor.getString(_cursorIndexOfMedium_4);
            final String _tmpLarge_4;
            _tmpLarge_4 = _cursor.getString(_cursorIndexOfLarge_4);
            final String _tmpSource_4;
            _tmpSource_4 = _cursor.getString(_cursorIndexOfSource_4);
            final String _tmpBlurred_4;
            _tmpBlurred_4 = _cursor.getString(_cursorIndexOfBlurred_4);
            _tmpAspectRatio16by14 = new Thumbnail(_tmpSmall_4,_tmpMedium_4,_tmpLarge_4,_tmpSource_4,_tmpBlurred_4);
          }  else  {
            _tmpAspectRatio16by14 = null;
          }
          _tmpAdditionalImages = new AdditionalImages(_tmpAspectRatio1by1,_tmpAspectRatio2by3,_tmpAspectRatio16by6,_tmpAspectRatio16by14);
        }  else  {
          _tmpAdditionalImages = null;
        }
        // Argument order matches the call in get and must stay in step with Product's constructor.
        _item = new Product(_tmpId,_tmpName,_tmpDescription,_tmpCreatedAt,_tmpUpdatedAt,_tmpThumbnail,_tmpTitle,_tmpActive,_tmpMoviesCount,_tmpSeriesCount,_tmpPlaylistsCount,_tmpSectionsCount,_tmpCategoriesCount,_tmpCustomEmailMessage,_tmpPurchaseType,_tmpEmbedded,_tmpLinks,_tmpPrice,_tmpTypes,_tmpAdditionalImages,_tmpPlatform);
        _result.add(_item);
      }
      // The list holds one Product per row read, in cursor order.
      return _result;
    } finally {
      // The cursor and the pooled query are both released on every exit, including an exception
      // from a missing column during the index lookups.
      _cursor.close();
      _statement.release();
    }
  }
}
