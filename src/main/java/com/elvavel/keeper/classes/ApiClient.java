package com.elvavel.keeper.classes;

import f.x;

import i.s;

public class ApiClient {



    private static s retrofit = null;
    private static String baseUrl =  "http://203.0.113.10:8081/api/v1/";


    public static s getRetrofit() {
        if (retrofit == null) {
            s.b_2 _builder = new s.b_2();
            _builder.b(baseUrl);
            _builder.a(i.x.a.a.f());


                x httpClient = new x();

                _builder.f(httpClient);


            retrofit = _builder.d();
        }

        return retrofit;
    }
}
