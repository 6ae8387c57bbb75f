package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.loader;

import g.d0;
import g.w;

import j.b_2;
import j.y.a_2;
import j.y.e_2;
import j.y.i_2;
import j.y.j_2;
import j.y.m;
import j.y.o;
import j.y.v;

import java.util.Map;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.FilterGroup;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.ImageId;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.ImageIdAndFilter;

/**
 * Paths starting with "/" resolve against the base URL set in RetrofitClient. fetchFilterGroups
 * has no path of its own, so the caller supplies the whole URL.
 */
public interface ApiService {

    @j_2
    @m("/upload")
    b_2<ImageId> uploadImage(@o w.b_2 file);

    @i_2("Content-Type: application/json")
    @m("/transform")
    b_2<d0> transformImage(@a_2 ImageIdAndFilter body);

    @e_2
    b_2<Map<String, FilterGroup>> fetchFilterGroups(@v String url);
}
