/*
 * Wraps one static Otto Bus and posts BusEvent objects, each carrying either an ad item, a list
 * position, a video or a user.
 */
package app.data;

import app.model.AdItem;
import app.model.UserModel;
import app.model.VideoItem;

import com.squareup.otto.Bus;

public class BusProvider {


    /**
     * Subscribers tell events apart by which field differs from its default: info, video or
     * user is non-null, or position is not -1.
     */
    public static class BusEvent{
        public AdItem info = null;
        public int position = -1;
        public VideoItem video = null;
        public UserModel user = null;
    }


    /**
     * Otto's default constructor requires register, unregister and post to run on the main thread.
     */
    private static Bus bus = new Bus();


    public static void register(Object object){
        bus.register(object);
    }

    public static void unregister(Object object){
        bus.unregister(object);
    }

    public static void postInfo(AdItem info){
        BusEvent event = new BusEvent();
        event.info = info;
        bus.post(event);
    }

    /**
     * Posting -1 produces an event identical to one with nothing set, because -1 is the default.
     */
    public static void postPosition(int position){
        BusEvent event = new BusEvent();
        event.position = position;
        bus.post(event);
    }

    public static void postVideo(VideoItem info){
        BusEvent event = new BusEvent();
        event.video = info;
        bus.post(event);
    }

    public static void postUser(UserModel user){
        BusEvent event = new BusEvent();
        event.user = user;
        bus.post(event);
    }
}
