package com.quavivan.playview.core;

import com.google.gson.Gson;
import com.quavivan.playview.WithStubServer;
import com.quavivan.playview.model.Movie;
import com.quavivan.playview.model.Movies;
import com.quavivan.playview.model.WebUser;

import org.junit.Test;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ApiTest extends WithStubServer {

    private static Movies movies(InputStream answer) {
        return new Gson().fromJson(new InputStreamReader(answer), Movies.class);
    }

    @Test
    public void signInByEmailTakesTheRightPasswordOnly() {
        WebUser wrong = Api.login(context, "ana@example.com", "wrong", "login", "es");
        assertNull(wrong.id);
        assertNotNull(wrong.error);

        WebUser user = Api.login(context, "ana@example.com", "ana12345", "login", "es");
        assertNull(user.error);
        assertEquals("1", user.id);
        assertEquals(1, user.status);
        user.saveUser(context);
        assertEquals("1", WebUser.getUser(context).id);
        assertEquals("ana@example.com", Api.getUserById(context, "1", "es").email);
    }

    @Test
    public void registerCreatesAUserWhoThenSignsIn() {
        WebUser created = Api.login(context, "eva@example.com", "eva12345", "register", "es");
        assertNull(created.error);
        assertEquals(created.id, Api.login(context, "eva@example.com", "eva12345", "login", "es").id);
        assertNotNull(Api.login(context, "eva@example.com", "other", "register", "es").error);
    }

    @Test
    public void searchFindsTitlesAndPeople() {
        Set<String> ids = new HashSet<>();
        for (Movie m : movies(Api.searchMovies(context, "faro", "es")).movies) ids.add(m.id);
        assertEquals(new HashSet<>(Arrays.asList("201", "202")), ids);

        ids.clear();
        for (Movie m : movies(Api.searchMovies(context, "Luis Mora", "es")).movies) ids.add(m.id);
        assertEquals(new HashSet<>(Arrays.asList("101", "131")), ids);
    }

    @Test
    public void aCategoryComesPageByPage() {
        Set<String> ids = new HashSet<>();
        Movies first = movies(Api.getMovies(context, "Acción", 1, "es"));
        Movies second = movies(Api.getMovies(context, "Acción", 2, "es"));
        assertEquals(20, first.movies.size());
        assertEquals(1, second.movies.size());
        assertEquals(0, movies(Api.getMovies(context, "Acción", 3, "es")).movies.size());
        for (Movie m : first.movies) ids.add(m.id);
        for (Movie m : second.movies) ids.add(m.id);
        assertEquals(21, ids.size());
    }

    @Test
    public void aMovieByIdIsStoredAndReadBack() {
        Movie season = Api.getMovieById(context, "201", "es");
        Movies.setOnDatabase(context, Arrays.asList(season));

        Movie stored = Movie.getMovie(context, "201", true);
        assertEquals("El Faro", stored.name);
        assertEquals(4, stored.links.size());
        assertEquals(3, stored.links.get(3).cap);
        assertEquals(2, stored.relatedChapters.size());
        assertEquals("El Faro [Temporada 2]", stored.relatedChapters.get(1).name);
        assertEquals("Ana Ruiz", stored.actors.get(0).name);

        Movies.setOnDatabase(context, Arrays.asList(Api.getMovieById(context, "132", "es")));
        assertEquals("Sin enlaces", Movie.getMovie(context, "132", true).name);
        assertNull(Movie.getMovie(context, "132", true).links);
    }
}
