/*
 * Holds a parsed guide URI as three parts: a numeric guide id, an ordered array of path segments
 * (each a name with an optional numeric id), and the query parameters as string pairs.
 * GuideUriParser and GuideUriBuilder create instances through the protected constructor, and the
 * fields are final. The outer class and both nested classes implement Parcelable so a URI can
 * travel inside an Intent or Bundle. Each writeToParcel writes its fields in exactly the order its
 * Parcel constructor reads them back. equals compares by value, and toString joins the three parts
 * into one line.
 */
package com.sydato.android.app.urilauncher.gb.guide;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.sydato.android.Util;

import java.util.Arrays;
import java.util.Set;

public class GuideUri implements Parcelable {

    /**
     * -1 marks a URI with no guide id, which is what GuideUriBuilder's no-argument constructor and
     * the parser's fallback use; hasGuideId treats any negative value as absent.
     */
    public final int guideId;
    /**
     * Kept in path order. The parser and the builder both pass an empty array rather than null
     * when there are no modules, and ModuleUriLauncher launches the last entry.
     */
    public final Segment[] modules;
    public final Parameters parameters;

    public boolean hasGuideId() {
        return guideId >= 0;
    }

    public boolean hasModules() {
        return modules.length > 0;
    }

    public boolean hasParameters() {
        // Counts keys, so a key stored with a null value still makes this true.
        return parameters.parameters.size() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, typed array, Parcelable must match the Parcel constructor below, or
        // fields would be read into the wrong places.
        dest.writeInt(guideId);
        dest.writeTypedArray(modules, 0);
        dest.writeParcelable(parameters, 0);
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the guide ids match, the Parameters are equal, and Arrays.equals finds
        // both segment arrays the same length with pairwise equal Segments.
        boolean equal = false;
        if(o != null) {
            if(o == this) {
                equal = true;
            } else {
                if(o instanceof GuideUri) {
                    GuideUri other = (GuideUri) o;
                    if(this.guideId == other.guideId) {
                        if(this.parameters.equals(other.parameters)) {
                            equal = Arrays.equals(this.modules, other.modules);
                        }
                    }
                }
            }
        }
        return equal;
    }

    @Override
    public String toString() {
        return toString(" | ");
    }

    /**
     * The segment part is wrapped in brackets with "][" between entries. For example, guide 12
     * with segments ("poi", 5) and ("map") and parameter x=1 renders as guide id "12", segments
     * "[5:poi][map]" and parameters "[x:1]", joined by the delimiter.
     */
    public String toString(String delimiter) {
        String guideIdString = String.format("%d", guideId);
        String segmentString = String.format("[%s]", Util.joinArray("][", modules));
        String parameterString = parameters.toString();
        return Util.joinArray(delimiter, new String[]{guideIdString, segmentString, parameterString});
    }

    /**
     * The arrays and Parameters are stored as passed, not copied, so the caller must not change
     * them afterwards.
     */
    protected GuideUri(int guideId, Segment[] modules, Parameters parameters) {
        this.guideId = guideId;
        this.modules = modules;
        this.parameters = parameters;
    }

    private GuideUri(Parcel source) {
        guideId = source.readInt();
        // Reads in the order writeToParcel wrote. The Parameters class loader lets readParcelable
        // find the nested class.
        modules = source.createTypedArray(Segment.CREATOR);
        parameters = source.readParcelable(Parameters.class.getClassLoader());
    }

    public static final Parcelable.Creator<GuideUri> CREATOR = new Parcelable.Creator<GuideUri>() {
        @Override
        public GuideUri createFromParcel(Parcel source) {
            return new GuideUri(source);
        }

        @Override
        public GuideUri[] newArray(int size) {
            return new GuideUri[size];
        }
    };

    /**
     * Wraps a Bundle of string values. For parsed URIs, keys come from the query string and values
     * from Uri.getQueryParameter.
     */
    public static class Parameters implements Parcelable {

        private final Bundle parameters;

        public boolean hasKey(String key) {
            return parameters.containsKey(key);
        }

        /**
         * A missing key throws instead of returning null, so callers should check hasKey for
         * optional parameters. A present key still returns null if its value was stored as null.
         */
        public String get(String key) {
            if(!hasKey(key)) {
                throw new RuntimeException("Parameter does not exist: " + key);
            }
            return parameters.getString(key);
        }

        public Set<String> getKeys() {
            return parameters.keySet();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeBundle(parameters);
        }

        public Parameters() {
            this.parameters = new Bundle();
        }

        /**
         * Rejects null so every other method can use the Bundle without checking. The Bundle
         * itself is kept, so later puts into it show through here.
         */
        public Parameters(Bundle parameters) {
            if(parameters == null) {
                throw new NullPointerException();
            }
            this.parameters = parameters;
        }

        /**
         * Package-private so only code in this package, such as the parser, can add values after
         * construction.
         */
        void put(String name, String value) {
            parameters.putString(name, value);
        }

        @Override
        public boolean equals(Object o) {
            boolean equal = false;
            if(o != null) {
                if(o == this) {
                    equal = true;
                } else {
                    if(o instanceof Parameters) {
                        Parameters other = (Parameters) o;
                        equal = Util.bundlesEqual(this.parameters, other.parameters);
                    }
                }
            }
            return equal;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Follows the Bundle's key-set iteration order, which is not specified, so two equal
            // Parameters may print their pairs in different orders.
            for(String key : parameters.keySet()) {
                sb.append(String.format("[%s:%s]", key, parameters.get(key)));
            }
            return sb.toString();
        }

        private Parameters(Parcel source) {
            // Mirrors writeToParcel, which writes the Bundle alone.
            this.parameters = source.readBundle();
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel source) {
                return new Parameters(source);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

    /**
     * One path component, such as "poi" or "poi/5" in the URI. An id of -1 means the segment has
     * none.
     */
    public static class Segment implements Parcelable {
        private final String name;
        private final int id;

        public String getName() {
            return this.name;
        }

        /**
         * Callers should test hasId first; a Segment built with the one-argument constructor
         * throws here.
         */
        public int getId() {
            if(id == -1) {
                throw new RuntimeException("Segment '" + this.name + "' does not have an id.");
            }
            return this.id;
        }

        public boolean hasId() {
            return id > 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Name, then id, matching the order the Parcel constructor reads.
            dest.writeString(name);
            dest.writeInt(id);
        }

        public Segment(String name) {
            this.name = name;
            this.id = -1;
        }

        public Segment(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            boolean equal = false;
            if(o != null) {
                if(o == this) {
                    equal = true;
                } else {
                    if(o instanceof Segment) {
                        Segment other = (Segment) o;
                        if(this.id == other.id) {
                            if(this.name != null || other.name == null) {
                                equal = this.name.equals(other.name);
                            }
                        }
                    }
                }
            }
            return equal;
        }

        @Override
        public String toString() {
            // For example, Segment("poi", 5) prints "5:poi" and Segment("map") prints "map".
            return hasId() ? this.id + ":" + this.name : this.name;
        }

        private Segment(Parcel source) {
            this.name = source.readString();
            this.id = source.readInt();
        }

        public static final Creator<Segment> CREATOR = new Creator<Segment>() {
            @Override
            public Segment createFromParcel(Parcel source) {
                return new Segment(source);
            }

            @Override
            public Segment[] newArray(int size) {
                return new Segment[size];
            }
        };
    }
}
