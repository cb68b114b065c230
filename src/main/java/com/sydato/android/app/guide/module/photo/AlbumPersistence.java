/*
 * Reads and replaces a guide's album photos in that guide's own app database, which is attached
 * for each operation through runWithAttachedDb. Reading returns a lazy list that the caller must
 * close. Writing deletes every stored photo of the album and inserts the new set, so the table
 * mirrors the last response.
 */
package com.sydato.android.app.guide.module.photo;

import android.content.Context;

import com.sydato.android.appguidedatabase.DaoSession;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.appguidedatabase.GuidePhotoDao;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.Guide;

import de.greenrobot.dao.query.LazyList;

import java.util.List;

public class AlbumPersistence {

    private final GuidebookDatabase db;
    private final DaoSession session;
    private final GuidePhotoDao dao;
    /**
     * Path of the guide-specific database attached around each query.
     */
    private final String dbPath;

    public LazyList<GuidePhoto> getPhotos(long albumId) {
        return db.runWithAttachedDb(new GetPhotos(albumId), dbPath);
    }

    public void setPhotos(List<GuidePhoto> photos, long albumId) {
        db.runWithAttachedDb(new SetPhotos(photos, albumId), dbPath);
    }

    public AlbumPersistence(Guide guide, Context context) {
        db = new GuidebookDatabase(context);
        session = db.newAppSession();
        dao = session.getGuidePhotoDao();
        dbPath = guide.getAppDatabasePath();
    }

    private class GetPhotos implements GuidebookDatabase.SqlRunnable<LazyList<GuidePhoto>> {

        @Override
        public LazyList<GuidePhoto> run() {
            // listLazy keeps the query open behind the returned list; AlbumFragmentView closes
            // each list it replaces.
            return dao.queryBuilder().where(GuidePhotoDao.Properties.AlbumId.eq(albumId)).listLazy();
        }

        private GetPhotos(long albumId) {
            this.albumId = albumId;
        }

        private final long albumId;
    }

    private class SetPhotos implements GuidebookDatabase.SqlRunnable<Void> {

        @Override
        public Void run() {
            // Removing the album's old rows first means photos missing from the new set disappear
            // locally.
            dao.queryBuilder().where(GuidePhotoDao.Properties.AlbumId.eq(albumId)).buildDelete().executeDeleteWithoutDetachingEntities();
            // All new rows are written in one transaction.
            dao.insertInTx(photos);
            return null;
        }

        private SetPhotos(List<GuidePhoto> photos, long albumId) {
            this.photos = photos;
            this.albumId = albumId;
            // Stamps every photo with the album id up front, since the read query filters on that
            // column.
            for (GuidePhoto photo : photos) {
                photo.setAlbumId(albumId);
            }
        }

        private final List<GuidePhoto> photos;
        private final long albumId;
    }

}
